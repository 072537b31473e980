/*
 * Carries one request result as a status code, a response body and an error text. VerifyAsynTask
 * reads getStatusCode and, only on 200, parses getResponseText as JSON.
 */
package Model;

public class ServiceResponse {
    int _statusCode;
    String _responseText;
    String _errorText;

    /**
     * Leaves the status code at 0 and both texts null until set.
     */
    public ServiceResponse() {

    }

    public ServiceResponse(int statusCode, String responseText, String errorText) {
        this._statusCode = statusCode;
        this._responseText = responseText;
        this._errorText = errorText;
    }

    public int getStatusCode() {
        return _statusCode;
    }

    public void setStatusCode(int statusCode) {
        this._statusCode = statusCode;
    }

    public String getResponseText() {
        return _responseText;
    }

    public void setResponseText(String responseText) {
        this._responseText = responseText;
    }

    public String getErrorText() {
        return _errorText;
    }

    public void setErrorText(String errorText) {
        this._errorText = errorText;
    }

}
