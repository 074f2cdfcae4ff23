package dalnorix;

//Failure exception class. When you catch this, you should retrieve the IABResult object to find out more information.

class IABException extends Exception {
	/**
	 * Message and cause come from the result, so r must not be null.
	 */
	IABResult m_Result;
	
    public IABException(IABResult r) { this(r, null); }
    
    public IABException(int response, String message) {
        this(new IABResult(response, message));
    }
	
    public IABException(IABResult r, Exception cause) {
        super(r.getMessage(), cause);
        m_Result = r;
    }
    
    public IABException(int response, String message, Exception cause) {
        this(new IABResult(response, message), cause);
    }

    // Returns the IABResult (and status code) that caused this exception.
    public IABResult getResult() { return m_Result; }
};
