package org.ow2.fd;

import java.util.Map;

import org.json.simple.JSONObject;
import org.xwiki.component.annotation.Role;

/**
 * Interface of the role to be implemented in order to manage Fusion directory 
 * connection
 */
@Role
public interface UserManagement
{
    /**
     * login method
     */
    Map login(String user, String pwd);
    /**
     * logout method
     */
    void logout(String id);
    /**
     * Retrieve the email of a user
     * @param login the identified of the user
     * @return the email or a message if the user is not known
     */
    Map getEmail(String login);

    /**
     * Retrieve the first name of a user; the counterpart of getLastName, keyed by the same user
     * identifier.
     */
    Map getFirstName(String userId);

    /**
     * Retrieve the name of a user
     * @param userId the identifier of the user
     * @return the last name or an error if the user is not know
     */
    Map getLastName(String userId);

    /**
     * Reverse of getEmail: looks up the user name from an email address.
     */
    Map getUserName(String email);

    Map getGroupMembers(String group);

    Map addUserToGroup(String group, String member);

    /**
     * The password is passed twice, as a value and its confirmation.
     */
    Map createUser(String loginname, String first, String last, String email,
            String password, String password2);
    
    
    /**
     * Same two-password convention as createUser.
     */
    Map resetUserPassword(String loginname, String password, String password2);

    /**
     * Allow to call any FD method
     * 
     * @param method the method to call
     * @param params a list of parameter for the method
     * @return the result of the call
     */
    JSONObject call(String method, String[] params);
          
}
