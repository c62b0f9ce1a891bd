/*
 * Starts the backend server through its own main method on a free port with the seed file, then
 * checks it over plain HTTP. Basic auth is required, a seeded club is served, a POST changes the
 * state that a later GET reports, and images are served without credentials.
 */
package com.zentara.tickerapp;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Scanner;

import tickerbackend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The backend stand-in started on its own with the shipped seed. */
public class BackendStandInTest {

    private static HttpURLConnection get(int port, String path, String credentials) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        if (credentials != null) {
            // credentials has the form "user:password" and is Base64-encoded; for example, "a:b"
            // becomes "YTpi".
            connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        return connection;
    }

    @Test
    public void servesTheSeedWithAuthAndRealState() throws IOException {
        int port;
        // A server socket bound to port 0 gets a free port from the system. It is closed again so
        // the backend can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // main has to return while the server keeps serving, since the requests below follow it.
        BackendServer.main(new String[]{Integer.toString(port), "stubs/backend/seed.json"});

        assertEquals(401, get(port, "/api/v1/clubs/", null).getResponseCode());
        assertEquals(401, get(port, "/api/v1/clubs/", "anna.berger@example.org:falsch").getResponseCode());
        HttpURLConnection clubs = get(port, "/api/v1/clubs/", "anna.berger@example.org:Elfmeter11");
        assertEquals(200, clubs.getResponseCode());
        try (InputStream in = clubs.getInputStream()) {
            // The \\A delimiter makes Scanner return the whole body as one token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("\"name\":\"SV Eichenried 1921\""));
        }

        HttpURLConnection favourite = get(port, "/api/v1/teams/2/favorite/", "anna.berger@example.org:Elfmeter11");
        // No request is sent until getResponseCode, so the method can still be changed here.
        favourite.setRequestMethod("POST");
        assertEquals(200, favourite.getResponseCode());
        try (InputStream in = get(port, "/api/v1/users/me/", "anna.berger@example.org:Elfmeter11").getInputStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("\"number_of_favorite_teams\":3"));
        }
        assertEquals(200, get(port, "/images/logo_muehlbach.png", null).getResponseCode());
    }
}
