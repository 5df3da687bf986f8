/*
 * Implements a conditional script tag: the constructor reads its attributes, evaluate decides the
 * condition, and execute runs the child handlers when it holds, or else the branch attached by
 * setChild. The condition comes either from an exp expression, whose boolean result is cached by
 * its resolved text in a table shared by all instances, or from an item attribute tested with the
 * operator. After the then branch, an action attribute can end the current loop step with a break
 * or continue signal.
 */
package BrateVia;

import java.util.Enumeration;

public class IfTag implements ElementContainer, ScriptTag {
  
  /**
   * Keyed by the resolved expression text, so tags whose exp resolves to the same text share one
   * result.
   */
  private static final Cache<String, Boolean> CACHE = new Cache<String, Boolean>();
  static final TagNames IF_TAG = new TagNames("if", "rsb:if", "api:if", "arc:if");
  
  private String tagName = null;
  /**
   * Default when no operator attribute is given; the constructor lowercases any supplied value,
   * matching the lowercase names tested below.
   */
  protected String operator = "notnull";
  protected String action;
  protected AttributeExpression valueNode;
  protected ScriptElement element;
  protected AttributeExpression attrNode;
  protected AttributeExpression itemNode;
  protected AttributeExpression expNode;
  protected ScriptTag elseBranch;

  public IfTag() {
    this.tagName = IF_TAG.resolvePrefix("");
  }

  /**
   * Attribute names match without regard to case and an unknown one throws; at least one of attr
   * and exp is required.
   */
  public IfTag(ScriptElement element) throws TagException {
    this.element = element;
    tagName = IF_TAG.resolve(element);
    elseBranch = null;

    for (Enumeration enumeration = this.element.attributes.elements();
        enumeration.hasMoreElements();) {
      ElementAttribute attribute = (ElementAttribute) enumeration.nextElement();
      String name = attribute.getName();
      String value = attribute.getValue();

      if (name.equalsIgnoreCase("attr")) {
        attrNode = new AttributeExpression(value, this.element);
      } else if (name.equalsIgnoreCase("value")) {
        valueNode = new AttributeExpression(value, this.element);
      } else if (name.equalsIgnoreCase("action")) {
        action = value;
      } else if (name.equalsIgnoreCase("item")) {
        itemNode = new AttributeExpression(value, this.element);
      } else if (name.equalsIgnoreCase("operator")) {
        operator = StringUtils.toLower(value);
      } else if (name.equalsIgnoreCase("exp")) {
        expNode = new AttributeExpression(value, this.element);
      } else {
        throw new TagException(tagName, "Unknown attribute " + name + ".", this.element);
      }
    }

    if ((attrNode == null) && (expNode == null)) {
      throw new TagException(tagName,
        "Attribute 'attr' or 'exp' must be specified for " + tagName + ".",
        this.element);
    }
  }

  /**
   * lessthan and greaterthan compare numerically when both sides parse as doubles, so 9 is less
   * than 10, and otherwise fall back to text order, where a10 is less than a9. Any operator not
   * named here, such as the default notnull, returns false.
   */
  private boolean compare(String lhs, String rhs) {
    boolean rc = false;

    if (operator.equals("equals")) {
      rc = lhs.equals(rhs);
    } else if (operator.equals("equalsignorecase")) {
      rc = lhs.equalsIgnoreCase(rhs);
    } else if (operator.equals("notequals")) {
      rc = !lhs.equals(rhs);
    } else if (operator.equals("notequalsignorecase")) {
      rc = !lhs.equalsIgnoreCase(rhs);
    } else {
      try {
        double leftValue = Double.parseDouble(lhs);
        double rightValue = Double.parseDouble(rhs);

        if (operator.equals("lessthan")) {
          rc = leftValue < rightValue;
        } else if (operator.equals("greaterthan")) {
          rc = leftValue > rightValue;
        }
      } catch (Exception e) {
        if (operator.equals("lessthan")) {
          rc = lhs.compareTo(rhs) < 0;
        } else if (operator.equals("greaterthan")) {
          rc = lhs.compareTo(rhs) > 0;
        }
      }
    }

    return rc;
  }

  @Override
  public void execute(ScriptContext jobContext)
    throws AdsConfigException {
    // enterTag is paired with exitTag in the finally block, so the context leaves this tag even
    // when a branch or signal throws.
    jobContext.setLocation(element.location);
    jobContext.enterTag(this);

    try {
      if (evaluateCondition(jobContext)) {
        // execute the "then" branch
        // element -> VTCLIST ("THEN" statements) -> ScriptTag

        for (Enumeration list = element.getChildren().elements();
          list.hasMoreElements();) {
          // Children without a handler are skipped; the else child was already removed by
          // setChild, so it never runs here.
          ScriptElement elementVTCList = (ScriptElement) list.nextElement();
          ScriptTag iElement = (ScriptTag) elementVTCList.handler;

          if (iElement != null) {
            iElement.execute(jobContext);
          }
        }

        // The signals are thrown only after the whole then branch has run, and only when the
        // condition held.
        if (action != null) {
          if (action.equalsIgnoreCase("break")) {
            throw new BreakSignal(element);
          } else if (action.equalsIgnoreCase("continue")) {
            throw new ContinueSignal(element);
          }
        }
      } else if (elseBranch != null) {
        // execute the else branch
        elseBranch.execute(jobContext);
      }
    } catch (AdsConfigException adsConnectExc) {
      // Configuration errors are reported to the context, then rethrown unchanged.
      jobContext.onTagError(this, adsConnectExc);
      throw adsConnectExc;
    } finally {
      jobContext.exitTag(this);
    }

  }
  
  protected boolean evaluateCondition(ScriptContext jobContext)
    throws AdsConfigException {
    return evaluate(this, jobContext);
  }

  public static boolean evaluate(IfTag _this, ScriptContext jobContext) 
    throws AdsConfigException {
    boolean rc = false;
    if (_this.expNode != null) {
      String expStr = _this.expNode.resolve(jobContext);

      // An empty resolved expression leaves the result false and bypasses the cache.
      if (!StringUtils.isNullOrEmpty(expStr)) {
        Boolean[] cached = {false};
        if (CACHE.tryGet(expStr, cached)) {
          rc = cached[0];
        } else {
          rc = false;
          ScriptExpression exp = null;
          try {
            // Parse and evaluation failures become TagExceptions naming the expression; they are
            // not cached, so they recur on every call.
            exp = ScriptExpression.parse(expStr, 1);
          } catch (ExpressionException ex) {
            throw new TagException(_this.getName(),
                    "Cannot parse expression: " + expStr + ". Error: " + StringUtils.getMessage(ex),
                    _this.element);
          }
    
          if (exp != null) {
            boolean result = false;
            String value = null;
            try {
              value = exp.evaluate(null);
            } catch (ExpressionException ex) {
              throw new TagException(_this.getName(),
                      "Failed to eval expression: " + expStr + ". Error: " + StringUtils.getMessage(ex),
                      _this.element);
            }
            
            try {
              // A value that parseBoolean rejects counts as true when it is non-empty.
              result = StringUtils.parseBoolean(value, false);
            } catch (InvalidValueException e) {
              result = !StringUtils.isNullOrEmpty(value);
            }
            
            rc = result;
            
            CACHE.put(expStr, rc);
          }
        }
      }
    } else {
      ScriptItem item = null;
      String attrStr = null;

      if (_this.itemNode != null) {
        item = jobContext.getItem(_this.itemNode.resolve(jobContext));
      }

      if (_this.attrNode != null) {
        int pos = -1;
        // A dot splits the text into item and attribute names, so order.total reads attribute
        // total of item order, replacing any item attribute; without a dot, the item attribute or
        // else the current item is used.
        if ((pos = _this.attrNode.resolve(jobContext).indexOf('.')) != -1) {
          item = jobContext.getItem(_this.attrNode.resolve(jobContext).substring(0, pos));
          attrStr = _this.attrNode.resolve(jobContext).substring(pos + 1);
        } else {
          attrStr = _this.attrNode.resolve(jobContext);

          if (_this.itemNode == null) {
            item = jobContext.getCurrentItem();
          }
        }
      }

      // A missing item is true for null, false for hasvalue and notnull, and an error for any
      // other operator.
      if (item == null) {
        if (_this.operator.equals("null")) {
          rc = true;
        } else if (_this.operator.equals("hasvalue")) {
          rc = false;
        } else if (!_this.operator.equals("notnull")) {
          // Note: this->operator != 'notnull'
          String errMsg = "";

          if (_this.itemNode != null) {
            errMsg = "Item " + _this.itemNode.resolve(jobContext);
          } else if (_this.attrNode != null) {
            errMsg = "Attribute " + _this.attrNode.resolve(jobContext);
          }

          throw new TagException(_this.getName(), errMsg
            +
            " does not exist, only null and notnull operators can be evaluated.",
            _this.element);
        }
      } else {
        if (attrStr != null) {
          String[] valueArray = null;
          String value = null;

          int valuesNum = item.getValueCount(attrStr);

          if (_this.valueNode != null) {
            value = _this.valueNode.resolve(jobContext);
          }

          // With a value and at least one attribute value, every operator goes to compare, where
          // null, notnull and hasvalue give false.
          if ((valuesNum > 0) && (value != null)) {
            rc = _this.compare(item.getValue(attrStr), value);
          }
          else
          {
            // Without a value or without attribute values, null holds for zero values, notnull for
            // one or more, hasvalue for a non-empty value, and every other operator throws.
            if (_this.operator.equals("null")) {
              if (valuesNum == 0) {
                rc = true;
              }
            } else if (_this.operator.equals("notnull")) {
              if (valuesNum > 0) {
                rc = true;
              }
            } else if (_this.operator.equals("hasvalue")) {
              String val = item.getValue(attrStr);
              
              if ((val != null) && (!val.equals(""))) {
                rc = true;
              }
            } else {
              if (valuesNum > 1) {
                throw new TagException(_this.getName(),
                  "The attribute '" + attrStr +
                  "' has more than one value. It cannot be compared with a single value.",
                  _this.element);
              }

              if (valueArray == null) {
                throw new TagException(_this.getName(), "The attribute '" +
                  attrStr + "' does not exist.", _this.element);
              }

              throw new TagException(_this.getName(),
                "The value '" + _this.valueNode +
                "' against which the attribute '" + attrStr +
                "' was being compared evaluates to null.",
                _this.element);
            }
          }
        } else if (_this.operator.equals("notnull")) {
          // Note: this->operator == 'notnull'
          rc = true;
        } else if (!_this.operator.equals("null")) {
          throw new TagException(_this.getName(),
            "Only null and notnull operators can be evaluated on items, attribute must be specifed for other operators.",
            _this.element);
        }
      }
    }
    return rc;
  }

  @Override
  public void setChild(ScriptElement element) {
    // An else child is detached from this element and kept as elseBranch; other children are left
    // in place.
    if ((element.handler) instanceof ElseTag) {
      this.element.removeChild(element);
      elseBranch = element.handler;
    }
  }

  public String getName() {
    return tagName;
  }
}
