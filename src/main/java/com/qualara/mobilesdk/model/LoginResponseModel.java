/*
 * Login reply envelope whose resultdata is parsed into a user session.
 */
package com.qualara.mobilesdk.model;

public class LoginResponseModel extends BaseResponseModel<MBZUserSession> {

public LoginResponseModel(){}
}
