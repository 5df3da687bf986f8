/*
 * Upsert step: builds a filter beforehand only for writable tables that have one, and after a
 * successful request with a body sets status 8 labelled UPSERT; batch mode is off.
 */
package BrateVia;

/**
 * Implements the Upsert operation.
 */
class UpsertOperation extends OperationBase
{
    @Override
    public void finishRequest() throws Exception
    {
    	super.finishRequest();
        if (succeeded && response.getBody() != null)
        {
            setStatus(8, "UPSERT");
        }
    }    

    
    
	@Override
	public void prepareRequest() throws Exception
	{
		if ( !table.isReadOnly() )
		{
			prepareFilter();
			if ( hasFilter() )
				filter = buildFilter();
		}
	}

    @Override
    protected boolean usesBatchMode()
    {
    	return false;
    }
}
