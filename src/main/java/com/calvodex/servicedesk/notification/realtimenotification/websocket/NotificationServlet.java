/*
 * Keeps the open WebSocket sessions of each signed-in user. onOpen registers a session under the
 * user id resolved from its authtoken, onClose removes it, and sendUserPageMessage pushes a
 * message's JSON text to every session of one user. The static map is shared by all endpoint
 * instances.
 */
package com.calvodex.servicedesk.notification.realtimenotification.websocket;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.websocket.OnClose;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;
import com.calvodex.signin.SignIn;

/**
 * Page notifications: the open page sockets of each signed-in user (ws://host/notifications?authtoken=login).
 */
@ServerEndpoint("/notifications")
public class NotificationServlet {
    /**
     * Keys are user ids as strings, so senders must pass the id in the same decimal form.
     */
    private static Map<String, Set<Session>> userSessions = new ConcurrentHashMap<String, Set<Session>>();

    @OnOpen
    public void onOpen(Session session) throws Exception {
        List<String> token = session.getRequestParameterMap().get("authtoken");
        // A missing authtoken, or one SignIn cannot resolve, closes the socket without registering
        // it.
        Long userId = token == null ? null : SignIn.getUserId(token.get(0));
        if (userId == null) {
            session.close();
            return;
        }
        userSessions.computeIfAbsent(userId.toString(), k -> ConcurrentHashMap.newKeySet()).add(session);
    }

    @OnClose
    public void onClose(Session session) {
        // The session's user is unknown here, so every set is searched; sets left empty stay in
        // the map.
        for (Set<Session> sessions : userSessions.values()) {
            sessions.remove(session);
        }
    }

    /**
     * Sends the message to every open page of the user.
     */
    public static void sendUserPageMessage(String userId, Message message, String module, String entityId) throws Exception {
        // The empty default makes an unknown user a no-op; module and entityId are not read.
        for (Session session : userSessions.getOrDefault(userId, ConcurrentHashMap.newKeySet())) {
            session.getBasicRemote().sendText(message.toString());
        }
    }
}
