package BrateVia;

class HandlerFactory
{

    public static ResponseHandler defaultHandler = new PassThroughHandler();

    public static ResponseHandler createHandler(int mhod, int rcno, InputSource is)
            throws Exception {
        switch (mhod) {
        case -4:
        case -3:
        case -2:
            if (rcno == 12) {
                return new SpecialHandler(is);
            }
            return defaultHandler;
        default:
            return defaultHandler;
        }
    }

}
