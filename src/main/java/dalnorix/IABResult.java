package dalnorix;

//Represents the result of an in-app billing operation. A result is composed of a response code (an integer) and possibly a message (String). You avoid passing and decoding these directly.

class IABResult {
    int m_Response;
    String m_Message;

    public IABResult(int r, String message) {
    	m_Response = r;
        // A blank message yields the code description only, otherwise "message (response:
        // description)". Code 0 alone counts as success.
        if (message == null || message.trim().length() == 0) {
            m_Message = IABHelper.getResponseDesc(r);
        }
        else {
        	m_Message = message + " (response: " + IABHelper.getResponseDesc(r) + ")";
        }
    }
    
    public int getResponse() { return m_Response; }
    public String getMessage() { return m_Message; }
    public boolean isSuccess() { return m_Response == 0; }
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "IABResult: " + getMessage(); }
};
