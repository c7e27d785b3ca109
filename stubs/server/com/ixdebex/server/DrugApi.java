// Part of the replacement API server: drug interactions and a user's drugs (api/Drug...), from the drug database the app bundles.
package com.ixdebex.server;

import com.ixdebex.server.ApiServer.Request;
import com.ixdebex.server.Store.Rx;

import org.sqlite.SQLiteDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DrugApi {
    /** The database the build makes from src/main/db/drugs.sql (the server runs in the project folder). */
    static final File DATABASE = new File("target/assets/us");

    /** Well-known clashes: substance, its class, the other substance, its class, severity (1 mild - 3 severe), effect. */
    private static final String[][] CLASHES = {
        {"warfarin", "anticoagulant", "acetylsalicylic acid", "antiplatelet", "3", "Much higher risk of serious bleeding."},
        {"warfarin", "anticoagulant", "ibuprofen", "NSAID", "3", "Higher risk of bleeding, above all in the stomach."},
        {"ibuprofen", "NSAID", "acetylsalicylic acid", "antiplatelet", "2",
                "Ibuprofen weakens the heart-protecting effect of low-dose acetylsalicylic acid and adds to the risk of stomach bleeding."},
        {"diazepam", "benzodiazepine", "omeprazole", "proton pump inhibitor", "1",
                "Omeprazole slows the breakdown of diazepam, so its drowsiness lasts longer."},
    };

    /** One package of the database with its drug's name, EAN, form and active substances. */
    private static class Pack {
        String name;
        String ean;
        String form;
        final List<String> substances = new ArrayList<>();
    }

    private final Map<Integer, Pack> byPackage = new HashMap<>();
    private final Map<Integer, Pack> byPIndex = new HashMap<>();
    private final Store store;

    DrugApi(ApiServer server) {
        this.store = server.store;
        load();
        server.route("api/Drug/GetInteraction", this::interaction);
        server.route("api/Drug/GetHarmfulInteraction", this::harmful);
        server.route("api/Drug", this::userDrugs);
    }

    private void load() {
        if (!DATABASE.isFile()) {
            System.err.println("API server: " + DATABASE + " is not built, so no drug is known");
            return;
        }
        SQLiteDataSource source = new SQLiteDataSource();
        source.setUrl("jdbc:sqlite:" + DATABASE.getPath());
        try (Connection c = source.getConnection(); ResultSet row = c.createStatement().executeQuery(
                "SELECT p.Id, f.PIndex, d.Name, p.EanCode, pf.Value, a.Value FROM Drug_Pharmaceutical_form_Package p"
                        + " JOIN Drug_Pharmaceutical_form f ON f.Id = p.DrugFormId JOIN Drugs d ON d.Id = f.DrugId"
                        + " JOIN Pharmaceutical_forms pf ON pf.Id = f.FormId"
                        + " JOIN Drug_Pharmaceutical_form_Active_substance s ON s.DrugFormId = f.Id"
                        + " JOIN Active_substances a ON a.Id = s.ActiveSubstanceId")) {
            while (row.next()) {
                Pack pack = byPackage.computeIfAbsent(row.getInt(1), id -> new Pack());
                byPIndex.put(row.getInt(2), pack);
                pack.name = row.getString(3);
                pack.ean = row.getString(4);
                pack.form = row.getString(5);
                pack.substances.add(row.getString(6));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** The app's drug id: a package id (the wizard; DrugView outside Poland) or a PIndex (DrugView in Poland). */
    private Pack pack(Integer id) {
        return byPackage.containsKey(id) ? byPackage.get(id) : byPIndex.get(id);
    }

    /** The clash row of the two substances, or null. */
    private static String[] clash(String first, String second) {
        for (String[] c : CLASHES) {
            if (first.toLowerCase().contains(c[0]) && second.toLowerCase().contains(c[2])
                    || first.toLowerCase().contains(c[2]) && second.toLowerCase().contains(c[0])) {
                return c;
            }
        }
        return null;
    }

    /** GET ?firstDrugId=&secondDrugId=: a <DrugInteraction> per clashing pair of substances, the most severe last. */
    private Object interaction(Request r) {
        Pack first = pack(r.intParam("firstDrugId"));
        Pack second = pack(r.intParam("secondDrugId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (String a : first == null || second == null ? new ArrayList<String>() : first.substances) {
            for (String b : second.substances) {
                String[] c = clash(a, b);
                if (c != null) {
                    boolean inOrder = a.toLowerCase().contains(c[0]);
                    out.add(Xml.fields("ActiveSubstance1", a, "ActiveSubstance2", b,
                            "DrugFormPackage1Id", r.param("firstDrugId"), "DrugFormPackage2Id", r.param("secondDrugId"),
                            "InteractionClass1", inOrder ? c[1] : c[3], "InteractionClass2", inOrder ? c[3] : c[1],
                            "SeverityDescription", c[5], "SeverityStrenght", c[4]));
                }
            }
        }
        out.sort((x, y) -> x.get("SeverityStrenght").toString().compareTo(y.get("SeverityStrenght").toString()));
        return Xml.element("DrugInteractions", Xml.items("DrugInteraction", out));
    }

    /** GET ?drugPackageId=&userId=: a <string> with the name of each drug the user takes that clashes with the new one. */
    private Object harmful(Request r) {
        Pack added = pack(r.intParam("drugPackageId"));
        Set<String> names = new LinkedHashSet<>();
        for (Pack taken : added == null ? new ArrayList<Pack>() : packsOf(r.intParam("userId"))) {
            for (String a : added.substances) {
                for (String b : taken.substances) {
                    if (clash(a, b) != null) {
                        names.add(taken.name);
                    }
                }
            }
        }
        return Xml.element("Interactions", Xml.items("string", new ArrayList<>(names)));
    }

    /** The packages of the user's active prescriptions. */
    private List<Pack> packsOf(Integer userId) {
        Set<Pack> out = new LinkedHashSet<>();
        for (Rx rx : store.prescriptions.values()) {
            if (userId != null && rx.userId == userId && rx.active && byPackage.containsKey(rx.drugPackageId)) {
                out.add(byPackage.get(rx.drugPackageId));
            }
        }
        return new ArrayList<>(out);
    }

    /** GET ?userId=: the drugs of the user's active prescriptions, as <Drug> Id (package id), Name and lists of Value. */
    private Object userDrugs(Request r) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, Pack> e : byPackage.entrySet()) {
            Pack p = e.getValue();
            if (packsOf(r.intParam("userId")).contains(p)) {
                List<Object> substances = new ArrayList<>();
                for (String s : p.substances) {
                    substances.add(Xml.fields("Value", s));
                }
                out.add(Xml.fields("Active_substances", Xml.items("Active_substance", substances), "Id", e.getKey(),
                        "Ean_codes", Xml.items("Ean_code", singleValue(p.ean)), "Name", p.name,
                        "Pharmaceutical_forms", Xml.items("Pharmaceutical_form", singleValue(p.form))));
            }
        }
        return Xml.element("Drugs", Xml.items("Drug", out));
    }

    private static List<Object> singleValue(String value) {
        List<Object> out = new ArrayList<>();
        out.add(Xml.fields("Value", value));
        return out;
    }
}
