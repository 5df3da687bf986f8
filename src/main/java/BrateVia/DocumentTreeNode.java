/*
 * Models a node in an ordered tree and resolves path expressions against it. Children form a
 * doubly linked sibling list with first and last pointers and a running count. selectPath and
 * selectNode each consume one path step per call. A step picks a child by name, optionally with a
 * numeric or last() subscript. The chosen child's position is recorded, and the method recurses
 * into that child while steps remain. Within this class, children are added only through
 * appendChild, which keeps the links and the count consistent.
 */
package BrateVia;

import java.util.StringTokenizer;
import java.util.Vector;

public class DocumentTreeNode extends BaseNode {
    private DocumentTreeNode parent;
    private DocumentTreeNode prevSibling;
    private DocumentTreeNode nextSibling;
    private DocumentTreeNode firstChild;
    private DocumentTreeNode lastChild;
    /**
     * Holds the node text; setText replaces it wholesale, and clone gives the copy a separate
     * buffer.
     */
    StringBuffer text = new StringBuffer();
    int depth;
    int ordinal;
    /**
     * Keeps the depth passed at construction, while depth itself stays package-visible and
     * non-final.
     */
    int initialDepth;
    /**
     * Counts every child regardless of name. Only insertAfter increments it, and subscript range
     * checks compare against it.
     */
    private int childCount = 0;
    private String name = "";
    /**
     * Set on a child when a subscripted selection picks it. It holds the raw subscript, or for
     * last() subscripts the child count minus the offset.
     */
    private int position = 0;
    private int level = 0;

    public DocumentTreeNode() {
    }

    public DocumentTreeNode(DocumentTreeNode parent, int depth) {
        this(parent, "", depth);
    }

    public DocumentTreeNode(DocumentTreeNode parent, String name, int depth) {
        this.name = name;
        this.parent = parent;
        this.depth = depth;
        this.initialDepth = depth;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DocumentTreeNode getParent() {
        return parent;
    }

    public int getChildCount() {
        return this.childCount;
    }

    /**
     * Returns detached copies of the direct children carrying only name, depth and text. The
     * copies have no parent and no children, so changing them leaves this tree untouched.
     */
    public Vector getChildren() {
        Vector result = new Vector(this.childCount);
        DocumentTreeNode ptr = this.firstChild;
        while (ptr != null) {
            DocumentTreeNode temp = new DocumentTreeNode(null, ptr.name, ptr.depth);
            temp.setText(ptr.getText());
            result.add(temp);
            ptr = ptr.nextSibling;
        }
        return result;
    }

//Selection methods
    public DocumentTreeNode selectPath(StringTokenizer st, boolean useSelf, boolean zeroBased) {
        // Consumes one token. "." keeps this node and ".." moves to the parent. Any other token is
        // a name, where empty or "*" matches anything, with an optional [n] or [last()-k]
        // subscript. With useSelf the name is tested against this node rather than its children;
        // only the first call can do that, because recursion passes false.
        DocumentTreeNode childNode = null;
        String token = st.nextToken();
        if (token.equals(".")) {
            childNode = this;
        } else if (token.equals("..")) {
            childNode = parent;
        } else {
            int index = 0;
            String subscript = ""; 

            // Splits a step such as "a[2]" into the name "a" and the trimmed subscript "2".
            int pos = token.indexOf('[');
            if (pos > -1) {
                subscript = token.substring(pos + 1, token.indexOf(']', pos)).trim();
                token = token.substring(0, pos).trim();
            }
            if (subscript.length() > 0 && firstChild != null) {
                
                // Numeric subscripts are one-based unless zeroBased adds one. The range check uses
                // the count of all children, not only those with a matching name.
                if (isNumeric(subscript)) {
                    index = parseIndex(subscript);
                    if(zeroBased){
                        index++;    
                    }
                    if (index < 1 || index > childCount) {
                        return null; 
                    }

                    if (!useSelf) {

                        // Each matching child decrements index, and the loop stops at the one that
                        // brings it to zero. For children a, b, a and step "a[2]": first a gives
                        // 1, b is skipped, the third child gives 0 and is chosen. With too few
                        // matches the loop ends at null.
                        for (childNode = firstChild; childNode != null; childNode = childNode.nextSibling) {
                            if (childNode.matchesName(token)) {
                                index--;
                            }
                            if (index == 0) {
                                break;
                            }
                        }
                        // Position receives the raw subscript, so under zeroBased the step "a[1]"
                        // records 1 even though the search used 2.
                        if (childNode != null) childNode.position = parseIndex(subscript);
                    
                    } else {

                        // With useSelf only a subscript resolving to 1 can continue. childNode
                        // stays null here, and the self-match below decides the result.
                        if (index != 1) {
                            
                            return null;
                        
                        }
                    }
                
                } else if(subscript.startsWith("last()")) {    
                    //handle using the lastChild 
                    int nodeTokenCount = 0;

                    // With no '-' the offset is 0. "last()-" leaves an empty string, which
                    // isNumeric accepts, so it also acts as last().
                    int minusOffsetPos = subscript.indexOf('-');
                    if (minusOffsetPos > -1) {
                        String secondIntegStr = subscript.substring(minusOffsetPos + 1).trim();
                        if(isNumeric(secondIntegStr)){
                            nodeTokenCount = parseIndex(secondIntegStr);
                        }else{
                            return null;
                        }
                    } 
                    childNode = lastChild;
                    // Counts all children, not just matching ones; three children with last()-1
                    // gives 2.
                    index = childNode.parent.childCount - nodeTokenCount;   
                    
                    // Walks backward and skips k matching children before choosing. For a, b, a
                    // with "a[last()-1]": the last a uses up the offset, b is skipped, and the
                    // first a is chosen.
                    for(; childNode != null; childNode = childNode.prevSibling) {
                        
                        if (childNode.matchesName(token)) {
                            
                            if(nodeTokenCount == 0) break;
                            
                            nodeTokenCount--;
                        }
                    }
                    if (childNode != null) childNode.position = index;
                    
                } else {
                //#wrong subscript format
                    return null;
                }
            } else {
                // Used when there is no subscript, or when this node has no children. It takes the
                // first child with a matching name, and skips the child search entirely under
                // useSelf.
                if (!useSelf) {
                    for (childNode = firstChild; childNode != null; childNode = childNode.nextSibling) {
                        if (childNode.matchesName(token)) {
                            break;
                        }
                    }
                }
            }
        }
        // A self-match replaces whatever was chosen above, including a child found by a last()
        // subscript.
        if (useSelf && matchesName(token)) {
            childNode = this;
        }
        // Further steps are always resolved against children. A null result ends the walk and is
        // returned as is.
        if (st.hasMoreTokens() && childNode != null) {
            return childNode.selectPath(st, false, zeroBased);
        }
        return childNode;
    }

    public DocumentTreeNode selectNode(PathTokenizer path) {
        // Consumes the tokenizer's current step with zero-based subscripts and no self option. "@"
        // or "$" stays on this node, and ".." yields null, which ends the walk.
        DocumentTreeNode childNode = null;
        String token = path.getValue();
        if (token.equals("@") || token.equals("$")) {
            childNode = this;
        } else if (token.equals("..")) {
            childNode = null;
        } else {
            int index = 0;
            String subscript = ""; 

            int pos = token.indexOf("[");
            if (pos > -1) {
                subscript = token.substring(pos + 1, token.indexOf("]", pos)).trim();
                token = token.substring(0, pos).trim();
            }
            if (subscript.length() > 0 && firstChild != null) {
                
                if (isNumeric(subscript)) {
                    index = parseIndex(subscript);
                    // Valid zero-based subscripts run from 0 to childCount minus 1.
                    if (index < 0 || index >= childCount) {
                        return null; 
                    }

                    // Stops when index drops below zero. For children a, b, a with "a[1]": first a
                    // gives 0, b is skipped, and the third child gives -1 and is chosen.
                    for (childNode = firstChild; childNode != null; childNode = childNode.nextSibling) {
                        if (childNode.matchesName(token)) {
                            index--;
                        }
                        if (index < 0) {
                            break;
                        }
                    }
                    // Records the raw zero-based subscript on the chosen child.
                    if (childNode != null) childNode.position = parseIndex(subscript);
                
                } else if(subscript.startsWith("last()")) {    
                    //handle using the lastChild 
                    int nodeTokenCount = 0;

                    int minusOffsetPos = subscript.indexOf("-");
                    if (minusOffsetPos > -1) {
                        String secondIntegStr = subscript.substring(minusOffsetPos + 1).trim();
                        if(isNumeric(secondIntegStr)){
                            nodeTokenCount = parseIndex(secondIntegStr);
                        }else{
                            return null;
                        }
                    } 
                    // Same backward search as in selectPath; position gets the child count minus
                    // the offset.
                    childNode = lastChild;
                    index = childNode.parent.childCount - nodeTokenCount;   
                    
                    for(; childNode != null; childNode = childNode.prevSibling) {
                        
                        if (childNode.matchesName(token)) {
                            
                            if(nodeTokenCount == 0) break;
                            
                            nodeTokenCount--;
                        }
                    }
                    if (childNode != null) childNode.position = index;
                    
                } else {
                //#wrong subscript format
                    return null;
                }
                
            } else {
                // Without a subscript, or with no children, the first child whose name matches is
                // taken.
                for (childNode = firstChild; childNode != null; childNode = childNode.nextSibling) {
                    if (childNode.matchesName(token)) {
                        break;
                    }
                }
            }
        }
        // Hands the same tokenizer to the chosen child for the next step.
        if (path.hasNext() && childNode != null) {
            return childNode.selectNode(path);
        }
        return childNode;
    }

    public boolean matchesName(String tok) {
        // An empty name or "*" acts as a wildcard; otherwise names compare ignoring case.
        if ((tok.length() == 0) || tok.equals("*")) {
            return true;
        }
        return name.equalsIgnoreCase(tok);
    }

    private static boolean isNumeric(String val) {
        // An empty string passes as numeric. Callers rule that out for plain subscripts by
        // checking the length first.
        for (int i = 0; i < val.length(); i++) {
            if (!Character.isDigit(val.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static int parseIndex(String s) {
        int result = 0;
        // Builds the value digit by digit with no bound, so digit strings beyond int range wrap
        // around.
        for (int i = 0; i < s.length(); i++) {
            result = result * 10 + (s.charAt(i) - '0');
        }
        return result;
    }

    public void appendChild(DocumentTreeNode child) {
        // The parent link is set first, then the child is linked after the current last child.
        child.parent = this;
        insertAfter(lastChild, child);

    }

    private void insertAfter(DocumentTreeNode after, DocumentTreeNode node) {
        // Counted before branching, so the prepend path is counted too.
        childCount++;
        // An empty list or a null anchor sends the node to the front. The first appendChild on a
        // childless node lands here.
        if (firstChild == null || lastChild == null || after == null) {
            addFirstChild(node);
            return;
        }
        DocumentTreeNode next = after.nextSibling;
        after.nextSibling = node;
        node.prevSibling = after;
        node.nextSibling = next;
        // lastChild moves only when the node was inserted at the end of the list.
        if (next == null) lastChild = node;

    }

    private void addFirstChild(DocumentTreeNode node) {
        // A node added to an empty list becomes both first and last, with cleared sibling links.
        if (firstChild == null) {
            lastChild = node;
            firstChild = node;
            node.nextSibling = null;
            node.prevSibling = null;
            return;
        }
        node.nextSibling = firstChild;
        firstChild.prevSibling = node;
        firstChild = node;
    }


    public String getText() {
        return text.toString();
    }

    public void setText(String s) {
        // Clears the buffer before appending, so the new string replaces the old text.
        text.setLength(0);
        text.append(s);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DocumentTreeNode clone = (DocumentTreeNode)super.clone();
        // Only the text gets a fresh buffer, so setText on the copy leaves this node's text
        // unchanged.
        clone.text = new StringBuffer(text.toString());
        return clone;
    }
}
