/*
 * Turns user and group operations into JSON-RPC POSTs against fdUrl. Except login, logout and
 * call, each public method runs inside an admin session that inSession opens with the stored
 * credentials and closes in a finally block. withEntry lists the entries of one type that match a
 * filter and hands the first match to a job. value returns that match's value, while the group and
 * password methods edit it and write it back with setFields.
 */
package org.ow2.fd.internal;

import java.net.URI;
import java.net.http.*;
import java.util.*;
import java.util.function.*;

import javax.inject.*;

import org.json.simple.*;
import org.ow2.fd.*;
import org.xwiki.component.annotation.*;

/**
 * Speaks the JSON-RPC webservice of FD.
 */
@Component
@Singleton
public class UserManagementImpl implements UserManagement {
    /**
     * Endpoint and admin credentials used for every session; the no-argument constructor leaves
     * them null.
     */
    private String fdUrl;
    private String admin;
    private String adminPwd;

    public UserManagementImpl() {
    }

    public UserManagementImpl(String fdUrl, String admin, String adminPwd) {
        this.fdUrl = fdUrl;
        this.admin = admin;
        this.adminPwd = adminPwd;
    }

    public Map login(String user, String pwd) {
        // The session slot comes first in every params list and is null here because no session
        // exists yet.
        return post("login", null, user, pwd);
    }

    public void logout(String id) {
        post("logout", id);
    }

    public Map getEmail(String login) {
        return value("USER", "mail", "uid=" + login);
    }

    public Map getFirstName(String userId) {
        return value("USER", "givenName", "uid=" + userId);
    }

    public Map getLastName(String userId) {
        return value("USER", "sn", "uid=" + userId);
    }

    public Map getUserName(String email) {
        return value("USER", "uid", "mail=" + email);
    }

    public Map getGroupMembers(String group) {
        Map answer = value("GROUP", Map.of("memberUid", "*"), "cn=" + group);
        // The ls asked for a memberUid attribute map, so a result such as {memberUid=[al, bo]}
        // becomes [al, bo]; an error reply has no result key and passes through unchanged.
        answer.computeIfPresent("result", (key, attrs) -> ((Map) attrs).get("memberUid"));
        return answer;
    }

    public Map addUserToGroup(String group, String member) {
        // Appends the member to the listed memberUid values without checking for duplicates, then
        // writes the whole attribute map back under the found entry's key.
        return withEntry("GROUP", Map.of("memberUid", "*"), "cn=" + group, (sid, found) -> {
            ((List) ((Map) found.getValue()).get("memberUid")).add(member);
            return post("setFields", sid, "GROUP", found.getKey(), Map.of("group", found.getValue()));
        });
    }

    public Map createUser(String loginname, String first, String last, String email,
            String password, String password2) {
        // A null key asks for a new entry; Map.of throws NullPointerException before any request
        // if an argument is null.
        return inSession(sid -> post("setFields", sid, "USER", null, Map.of("user", Map.of("uid",
            loginname, "givenName", first, "sn", last, "mail", email,
            "userPassword", Arrays.asList("", password, password2)))));
    }

    public Map resetUserPassword(String loginname, String password, String password2) {
        return withEntry("USER", "uid", "uid=" + loginname, (sid, found) -> post("setFields", sid,
            "USER", found.getKey(), Map.of("user", Map.of("userPassword",
            Arrays.asList("", password, password2)))));
    }

    public JSONObject call(String method, String[] params) {
        // The array itself is the varargs, so its elements become the params in order.
        return post(method, params);
    }

    private JSONObject post(String method, Object... params) {
        String request = JSONValue.toJSONString(Map.of("method", method, "params",
            Arrays.asList(params), "id", 1));
        try {
            return (JSONObject) JSONValue.parseWithException(HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create(fdUrl))
                    .POST(HttpRequest.BodyPublishers.ofString(request)).build(),
                HttpResponse.BodyHandlers.ofString()).body());
        } catch (Exception e) {
            // Network, interruption, JSON parse and cast failures all surface as this unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    private Map inSession(Function<Object, Map> job) {
        String sid = (String) login(admin, adminPwd).get("result");
        try {
            // The finally block logs the admin session out even when the job throws.
            return job.apply(sid);
        } finally {
            logout(sid);
        }
    }

    private Map value(String type, Object attrs, String filter) {
        return withEntry(type, attrs, filter,
            (sid, found) -> new JSONObject(Collections.singletonMap("result", found.getValue())));
    }

    private Map withEntry(String type, Object attrs, String filter,
            BiFunction<Object, Map.Entry, Map> job) {
        return inSession(sid -> {
            // For the filter uid=al the request ends with (uid=al); a result that is not a map
            // yields {error=uid=al is not known}.
            Object found = post("ls", sid, type, attrs, null, "(" + filter + ")").get("result");
            return found instanceof Map
                ? job.apply(sid, (Map.Entry) ((Map) found).entrySet().iterator().next())
                : new JSONObject(Map.of("error", filter + " is not known"));
        });
    }
}
