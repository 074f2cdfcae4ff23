/*
 * Builds request checksums as the lowercase MD5 hex of a fixed prefix plus the request fields
 * joined with no separators. The string ends with the MD5 hex of the app key's decimal text, so
 * the raw key never appears in the hashed string.
 */
package hk.com.cyrolia.funtownsdk;

public class ApiCheckSum {

    static String getAPICheckSum(String timestamp, String appID, String gameID, String userID, String service, String content, long appKey){

        return ApiCrypt.getMD5("mobileapi_param:"
                + timestamp
                + appID
                + gameID
                + userID
                + service
                + content
                + ApiCrypt.getMD5(Long.toString(appKey)));

    }

    /**
     * Same scheme as getAPICheckSum, but with the "UserEnquiry:" prefix and without the service
     * and content fields.
     */
    static String getCSEnquiryCheckSum(String timestamp, String appID, String gameID, String userID, long appKey) {
        return ApiCrypt.getMD5("UserEnquiry:"
                + timestamp
                + appID
                + gameID
                + userID
                + ApiCrypt.getMD5(Long.toString(appKey)));
    }

}
