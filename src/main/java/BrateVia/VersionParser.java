package BrateVia;

/** The version INTEGER of a structure. */
class VersionParser extends IntegerParser
{
   int getVersion()
   {
      return this.value.intValue();
   }
}
