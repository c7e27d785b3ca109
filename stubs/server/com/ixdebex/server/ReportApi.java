// Part of the replacement API server: the report address (index.php) that SendReport posts its form to.
package com.ixdebex.server;

import java.util.Map;

public class ReportApi {

    ReportApi(ApiServer server) {
        // form action=poket_report, msg, userid, title: "1" stored, "0" for another action
        server.route("index.php", r -> {
            Map<String, String> form = r.form();
            if (!"poket_report".equals(form.get("action"))) {
                return "0";
            }
            server.store.reports.add(form);
            return "1";
        });
    }
}
