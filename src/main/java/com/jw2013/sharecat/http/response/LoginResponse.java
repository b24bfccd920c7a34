package com.jw2013.sharecat.http.response;

/**
 * The answer to a login: the user, when the code was right.
 */
public class LoginResponse extends ServerResponse {
    private User user;

    public User getUser() {
        return user;
    }

    public static class User {
        private String userId;
        private String token;
        private String phoneNumber;

        public String getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }
    }
}
