/*
 * Starts the stub server stubs/fd.py once for the class, passing admin, pw and a wiki group, then
 * initialises the fusiondirectory service with the first line the stub prints as its endpoint.
 * Both tests share that server and the static service, so the users they create persist between
 * them.
 */
package org.ow2.fd;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.*;
import org.ow2.fd.script.*;

public class UserManagementServiceTest {
    private static UserManagementService fd;

    @BeforeClass
    public static void start() throws Exception {
        Process server = new ProcessBuilder("python3", "stubs/fd.py", "0", "admin", "pw", "wiki").start();
        // Kills the stub when the JVM exits, since no teardown method does it.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        fd = (UserManagementService) Example.services().get("fusiondirectory");
        fd.init(new Scanner(server.getInputStream()).nextLine(), "admin", "pw");
    }

    @Test
    public void createdUserIsReadLogsInAndJoinsGroup() {
        fd.createUser("al", "Al", "Li", "al@x", "pw", "pw");
        assertEquals("al@x", fd.getEmail("al").get("result"));
        assertEquals("Al", fd.getFirstName("al").get("result"));
        assertEquals("Li", fd.getLastName("al").get("result"));
        assertEquals("al", fd.getUserName("al@x").get("result"));
        assertNotNull(fd.getEmail("no").get("error"));
        // The parameters follow post's order for ls: session id, type, attribute, a null, then the
        // filter.
        String[] params = {(String) fd.login("al", "pw").get("result"), "USER", "uid", null, "(uid=al)"};
        assertEquals("al", ((Map) fd.call("ls", params).get("result")).get("uid=al"));
        fd.logout(params[0]);
        // The same session id must be rejected once it has been logged out.
        assertNotNull(fd.call("ls", params).get("error"));
        fd.addUserToGroup("wiki", "al");
        fd.addUserToGroup("wiki", "bo");
        assertEquals(List.of("al", "bo"), fd.getGroupMembers("wiki").get("result"));
    }

    @Test
    public void resetPassword() {
        fd.createUser("bo", "Bo", "Li", "bo@x", "pw", "pw");
        fd.resetUserPassword("bo", "new", "new");
        assertNotNull(fd.login("bo", "new").get("result"));
        assertNotNull(fd.login("bo", "pw").get("error"));
        assertNotNull(fd.resetUserPassword("bo", "new", "other").get("error"));
    }
}
