package com.brareto.sa.Models;

/**
 * Answer of sign-in, profile, forget and reset password: the captain's account in data.
 */
public class SigninResponse extends BaseResponse {
    private UserModel data;

    public UserModel getData() {
        return data;
    }
}
