package com.oblanix.gateway2.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the cloud's avatar store, not a rebuild of it: on 127.0.0.1 (a free port, which
 * the 1015 reply names) it takes the app's multipart upload (part "file", field "filename") at
 * /avatar and serves each stored avatar back at /avatar/&lt;filename&gt;.
 */
class AvatarHttp extends NanoHTTPD {

    private final Map<String, byte[]> avatars = new HashMap<>();

    AvatarHttp() throws IOException {
        super("127.0.0.1", 0);
        start(SOCKET_READ_TIMEOUT, true);
    }

    synchronized boolean has(String name) {
        return avatars.containsKey(name);
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            if (session.getMethod() == Method.POST && session.getUri().equals("/avatar")) {
                Map<String, String> files = new HashMap<>();
                session.parseBody(files);
                String name = session.getParameters().containsKey("filename") ? session.getParameters().get("filename").get(0) : null;
                if (name == null || files.get("file") == null) return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "file and filename needed");
                synchronized (this) {
                    avatars.put(name, Files.readAllBytes(Paths.get(files.get("file"))));
                }
                return newFixedLengthResponse("{\"status\":0}");
            }
            byte[] avatar;
            synchronized (this) {
                avatar = avatars.get(session.getUri().replaceFirst("^/avatar/", ""));
            }
            if (session.getMethod() == Method.GET && avatar != null) {
                return newFixedLengthResponse(Response.Status.OK, "image/png", new java.io.ByteArrayInputStream(avatar), avatar.length);
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.toString());
        }
    }
}
