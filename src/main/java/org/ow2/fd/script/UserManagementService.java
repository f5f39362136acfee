package org.ow2.fd.script;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.json.simple.JSONObject;
import org.ow2.fd.UserManagement;
import org.ow2.fd.internal.UserManagementImpl;
import org.xwiki.component.annotation.Component;
import org.xwiki.script.service.ScriptService;

/**
 * This allows communication between Wikis and FD.
 */
@Component
@Named("fusiondirectory")
@Singleton
public class UserManagementService implements ScriptService {
    /**
     * Injected by the component manager but replaced by init. It is volatile so that an instance
     * set by init in one thread is seen by calls from other threads. The service is a singleton,
     * so the replacement applies to every script using it.
     */
    @Inject
    private volatile UserManagement um;
    /**
     * Log the user into FD.
     * @param user user name
     * @param pwd password for the user
     * @return the Map of connection information which was produced.
     */
    public Map login(String user, String pwd) {
        // Every method here only delegates to the current um. Which FD server answers depends on
        // whether init has run, and with what arguments it last ran.
        return um.login(user, pwd);
    }
    
    /**
     * Logout the user from FD.
     * @param id the id information from FD
     */
    public void logout(String id) {
        um.logout(id);
    }
    
    /**
     * Initiate the connection to FD.
     * @param fdUrl     FD url
     * @param admin     FD admin
     * @param adminPwd  FD admin password
     */
    public void init(String fdUrl, String admin, String adminPwd) {
        // Bypasses component lookup and builds an implementation bound to this URL and admin
        // account. Every later call on this service, from any caller, goes to it until init runs
        // again.
        um = new UserManagementImpl(fdUrl, admin, adminPwd);
    }
    
    /**
     * Retrieve the email of a user.
     * @param login the identified of the user
     * @return the email or a message if the user is not known
     */
    public Map getEmail(String login) {
        return um.getEmail(login);
    }

    /**
     * Retrieve the First name from a user.
     * @param userId the identifier of the user
     * @return the first name or an error if the user is not know
     */
    public Map getFirstName(String userId) {
        return um.getFirstName(userId);
    }

    /**
     * Retrieve the name of a user.
     * @param userId the identifier of the user
     * @return the last name or an error if the user is not know
     */
    public Map getLastName(String userId) {
        return um.getLastName(userId);
    }
    /**
     * Get the UserName if email as a key.
     * @param email the key
     * @return the corresponding user name
     */
    public Map getUserName(String email) {
        return um.getUserName(email);
    }
    
    /**
     * Get the group members in FD.
     * @param group the Group key
     * @return the members of the group
     */
    public Map getGroupMembers(String group) {
        return um.getGroupMembers(group);
    }
    
    /**
     * Add a user to a group.
     * @param group the group key
     * @param member the member key
     * @return status
     */
    public Map addUserToGroup(String group, String member) {
        return um.addUserToGroup(group, member);
    }
    
    /**
     * Create a FD User.
     * @param loginname login name
     * @param first first name
     * @param last last name
     * @param email email 
     * @param password password 
     * @param password2 password confirmation
     * @return status
     */
    public Map createUser(String loginname, String first, String last,
            String email, String password, String password2) {
        return um.createUser(loginname, first, last, email, password, password2);
    }
    
    /**
     * Reset the password of the user.
     * @param loginname the user name to reset the password to
     * @param password the new password
     * @param password2 password confirmation
     * @return status
     */
    public Map resetUserPassword(String loginname, String password,
            String password2) {
        return um.resetUserPassword(loginname, password, password2);
    }
    
    /**
     * Allow to call any FD method.
     * @param method the method to call
     * @param params a list of parameter for the method
     * @return the result of the call
     */
    public JSONObject call(String method, String[] params) {
        // Neither the method name nor params are checked here; they go straight to um.call.
        return um.call(method, params);
    }
}
