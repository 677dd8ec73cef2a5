// Stand-in for the game's pay server, which is not part of this project: a small HTTP server on
// 127.0.0.1 with the three calls the plug-in makes, charge, refresh_token and query. It logs each
// call under the tag "PayServer"; an order stays unpaid until a test's own call marks it paid.
package com.dravalix.payserver;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class PayServer {
    private static final String TAG = "PayServer";
    private static final Map<String, Map<String, String>> sOrders = new ConcurrentHashMap<String, Map<String, String>>();
    private static final Set<String> sPaid = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger sNextOrder = new AtomicInteger();
    private static HttpServer sServer;

    /** Serves the calls under payUrl's path, on its port of 127.0.0.1; a second call does nothing. */
    public static synchronized void start(String payUrl) throws IOException {
        if (sServer != null) {
            return;
        }
        URL url = new URL(payUrl);
        final String path = url.getPath();
        sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        sServer.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String call = exchange.getRequestURI().getPath().substring(path.length());
                Map<String, String> form = parseForm(exchange.getRequestBody());
                Log.i(TAG, call + " " + form);
                byte[] body;
                int status = 200;
                try {
                    body = answer(call, form).toString().getBytes("UTF-8");
                } catch (IllegalArgumentException | JSONException e) {
                    status = 404;
                    body = e.getMessage().getBytes("UTF-8");
                }
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        sServer.start();
    }

    /** Test only: the order is paid, so query answers it with a blank error_code. */
    public static void markPaid(String orderId) {
        sPaid.add(orderId);
    }

    private static JSONObject answer(String call, Map<String, String> form) throws JSONException {
        JSONObject answer = new JSONObject();
        if (call.equals("charge")) {
            String token = form.get("access_token");
            if (isBlank(token) || token.equals("null")) {
                return answer.put("error_code", "invalid_access_token");
            }
            String orderId = "F" + System.currentTimeMillis() + "-" + sNextOrder.incrementAndGet();
            Map<String, String> order = new HashMap<String, String>(form);
            order.remove("access_token");
            order.put("orderid", orderId);
            sOrders.put(orderId, order);
            return answer.put("error_code", "").put("f_orderid", orderId);
        } else if (call.equals("refresh_token")) {
            if (isBlank(form.get("refresh_token"))) {
                return answer.put("error_code", "invalid_refresh_token");
            }
            return answer.put("error_code", "").put("access_token", UUID.randomUUID().toString());
        } else if (call.equals("query")) {
            Map<String, String> order = sOrders.get(String.valueOf(form.get("orderid")));
            if (order == null) {
                return answer.put("error_code", "no_such_order");
            }
            if (!sPaid.contains(order.get("orderid"))) {
                return answer.put("error_code", "unpaid").put("orderid", order.get("orderid"));
            }
            return new JSONObject(order).put("error_code", "");
        }
        throw new IllegalArgumentException("no call " + call);
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
