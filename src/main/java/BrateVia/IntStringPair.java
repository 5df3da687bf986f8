package BrateVia;

/**
 * Integer code paired with a string.
 */

class IntStringPair
{
   public int code;
   public String name;
   
   /**
    * Constructor for IntStringPair
    */
   IntStringPair(int code, String name)
   {
      this.code = code; 
      this.name = name;
   }
}
