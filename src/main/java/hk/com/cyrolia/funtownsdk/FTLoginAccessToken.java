/*
 * Holds the current login's user ID, email, nickname and password in one lazily created instance
 * that currentAccessToken returns for the whole process.
 */
package hk.com.cyrolia.funtownsdk;

class FTLoginAccessToken {

    String userID;
    String email;
    String nickname;
    String password;

    private static FTLoginAccessToken _instance;

    static FTLoginAccessToken currentAccessToken(){
        if (_instance == null){
            _instance = new FTLoginAccessToken();
        }
        return _instance;
    }

}
