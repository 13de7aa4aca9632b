/*
 * Contract for authenticating a user and receiving the raw response afterwards.
 */
package com.belderel.poltrack.intefaces;

import com.belderel.poltrack.businesslogic.User;

public interface IUserDepository {
    void OnAuthenticationFinished(String httpResponse);
    void authenticate(User user);
}
