/*
 * Builds the Arabic text of a battle report from a battle JSONObject, always told from the viewing
 * player's side. resolveViewer stores a viewerRole that the side-dependent formatters read through
 * viewerAttacker, so it should run before title, fullText or details; if the role is missing, the
 * viewer counts as the attacker. fullText joins the title, attack route, summary, losses,
 * artillery and building damage, and loot into one string, with helpers trying several snake_case
 * and camelCase keys. enrichNames gathers player uids from a payload's battles and sends them to
 * the player-directory function. DirectoryLookupCallback then writes the returned names into those
 * same battle objects and posts a BattleReportTask carrying done to the UI thread.
 */
package com.mivovex;

import android.app.Activity;

import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BattleReportUi {
    /**
     * Holds only static helpers, so no instances are made.
     */
    private BattleReportUi() {
    }

    /**
     * The short card text is the same line as the full report's title.
     */
    public static String cardSummary(JSONObject battle) {
        return title(battle);
    }

    /**
     * Turns report text into displayable form: null, and the literal word "null" in any case,
     * become empty text, and escaped line breaks become real newlines.
     */
    public static String clean(String value) {
        if (value == null) return "";
        if ("null".equalsIgnoreCase(value.trim())) return "";
        // The two-character escape pair for CR LF is replaced before the single escapes, so it
        // becomes one newline rather than two.
        return value
                .replace("\\r\\n", "\n")
                .replace("\\n", "\n")
                .replace("\\r", "\n")
                .replace('\r', '\n')
                .trim();
    }

    /**
     * Returns only the artillery and building-damage part of the report, each section starting
     * with its own blank line, or an empty string when neither applies.
     */
    public static String details(JSONObject battle) {
        StringBuilder out = new StringBuilder();
        JSONObject duel = battle.optJSONObject("artillery_duel");
        // The duel section is shown only if some artillery was sent or present; a duel object with
        // all zero counts adds nothing.
        if (duel != null && (duel.optLong("attackerSent") > 0 || duel.optLong("defenderPresent") > 0)) {
            boolean viewerAttacker = viewerAttacker(battle);
            // Remaining counts are swapped by role, so "own" is always the viewer's side: an
            // attacking viewer sees attackerRemaining as its own.
            long ownDefenseAfter = viewerAttacker
                    ? duel.optLong("attackerRemaining")
                    : duel.optLong("defenderRemaining");
            long opponentDefenseAfter = viewerAttacker
                    ? duel.optLong("defenderRemaining")
                    : duel.optLong("attackerRemaining");
            out.append("\n\n💥 اشتباك المدافع: دُمّر ")
                    .append(duel.optLong("destroyedEach"))
                    .append(" من كل طرف")
                    .append("\nمدافعك المتبقية: ").append(ownDefenseAfter)
                    .append(" • مدافع اللاعب ").append(opponentName(battle))
                    .append(": ").append(opponentDefenseAfter);
        }
        // Damage may come as an array under building_damage, or as one object under
        // building_damage or buildingDamage; a non-empty single object is wrapped into a one-row
        // array so the loop below handles both shapes.
        JSONArray damageRows = battle.optJSONArray("building_damage");
        if (damageRows == null) {
            JSONObject damageObject = battle.optJSONObject("building_damage");
            if (damageObject == null) {
                damageObject = battle.optJSONObject("buildingDamage");
            }
            if (damageObject != null && damageObject.length() > 0) {
                damageRows = new JSONArray();
                damageRows.put(damageObject);
            }
        }
        if (damageRows != null && damageRows.length() > 0) {
            out.append("\n\n🏚 أضرار المباني:");
            for (int i = 0; i < damageRows.length(); i++) {
                JSONObject damage = damageRows.optJSONObject(i);
                // Rows that are not objects are skipped without stopping the list.
                if (damage == null) continue;
                // Levels are read from before/after first, then levelBefore/levelAfter, and
                // default to 0.
                long before = damage.optLong("before", damage.optLong("levelBefore", 0));
                long after = damage.optLong("after", damage.optLong("levelAfter", 0));
                String name = clean(damage.optString("name", ""));
                if (name.isEmpty()) {
                    // Without a usable name, the building key (target, else key) is mapped to a
                    // fixed label.
                    name = buildingName(damage.optString("target", damage.optString("key", "")));
                }
                out.append("\n• ").append(name).append(": من المستوى ")
                        .append(before).append(" إلى ").append(after);
            }
        } else if (duel != null && (duel.optLong("attackerSent") > 0 || duel.optLong("attackerArtillery") > 0)) {
            out.append("\n✓ لم يُصب أي مبنى");
        }
        return out.toString();
    }


    /**
     * Picks one of ten stock victory lines for reports in the older summary format, where only a
     * loser-side message is stored.
     */
    private static String legacyVictoryMessage(JSONObject battle) {
        String[] messages = new String[]{
                "نصر مستحق! رايات مملكتك ارتفعت اليوم فوق أرض المعركة، وجيشك أثبت أن القيادة الحكيمة تصنع الفارق.",
                "أحسنت أيها الملك! قواتك حسمت المعركة بثبات، وعادت إلى المملكة وهي تحمل فخر الانتصار.",
                "انتصار يليق بملك قوي؛ خطتك نجحت وجنودك نفذوا الأوامر كما يجب، فاستمتع بثمرة هذا النصر.",
                "اليوم كُتب اسم مملكتك في سجل المنتصرين. حافظ على قوتك، فالعالم يراقب صعودك.",
                "جيشك عاد مرفوع الرايات بعد معركة ناجحة. واصل تطوير قواتك، فكل نصر يقربك خطوة من حكم العالم.",
                "ضربة موفقة ونصر واضح! مملكتك أثبتت أن الاستعداد الجيد والشجاعة يصنعان المجد.",
                "لقد حسمت المواجهة لصالحك. جنودك يستحقون الاحتفال، وخصومك سيحسبون لك ألف حساب بعد اليوم.",
                "نصر جديد يضاف إلى أمجاد مملكتك. استثمر الغنائم وجهّز جيشك للمعركة القادمة.",
                "راياتك لم تنحنِ في أرض القتال، وعاد جيشك بالنصر. هذا هو طريق الملوك نحو السيطرة.",
                "أثبتت في هذه المعركة أن مملكتك ليست هدفًا سهلًا. انتصار قوي وبداية لمجد أكبر."
        };
        // Stable choice per battle so the same report always shows the same message.
        int index = Math.floorMod(battle.optString("id", battle.optString("movement_id", "battle")).hashCode(), messages.length);
        // floorMod keeps the index within 0..9 even for negative hash codes, e.g. a hash of -7
        // gives index 3.
        return messages[index];
    }


    /**
     * Fills attacker and defender names for a list of battles from the player directory. done runs
     * at once when there is nothing to look up or building the request throws; otherwise it is
     * left to DirectoryLookupCallback.
     */
    public static void enrichNames(Activity activity, JSONObject payload, Runnable done) {
        if (activity == null || payload == null) {
            if (done != null) done.run();
            return;
        }
        JSONArray battles = payload.optJSONArray("battles");
        if (battles == null || battles.length() == 0) {
            if (done != null) done.run();
            return;
        }
        try {
            // At most 30 distinct player uids are looked up per request.
            LinkedHashSet<String> uids = new LinkedHashSet<>();
            for (int i = 0; i < battles.length() && uids.size() < 30; i++) {
                JSONObject battle = battles.optJSONObject(i);
                if (battle == null) continue;
                String attackerUid = battle.optString("attacker_uid", "").trim();
                String defenderUid = battle.optString("defender_uid", "").trim();
                if (!attackerUid.isEmpty()) uids.add(attackerUid);
                // The size check is repeated because adding the attacker may have just reached the
                // cap: with 29 uids and a new attacker, the defender is skipped.
                if (!defenderUid.isEmpty() && uids.size() < 30) uids.add(defenderUid);
            }
            if (uids.isEmpty()) {
                if (done != null) done.run();
                return;
            }
            JSONArray uidArray = new JSONArray();
            for (String uid : uids) uidArray.put(uid);
            JSONObject body = new JSONObject();
            body.put("uids", uidArray);
            // The callback gets the same battles array, so names it writes land in the caller's
            // payload.
            SupabaseGameApi.call(BackendConfig.PLAYER_DIRECTORY_FUNCTION_URL, body, new DirectoryLookupCallback(activity, battles, done));
        } catch (Exception ignored) {
            if (done != null) done.run();
        }
    }

    /**
     * Copies the directory name for the uid under uidKey into nameKey, using name first and
     * nickname second.
     */
    static void applyResolvedName(JSONObject battle, JSONObject players, String uidKey, String nameKey) {
        String uid = battle.optString(uidKey, "").trim();
        if (uid.isEmpty()) return;
        JSONObject player = players.optJSONObject(uid);
        if (player == null) return;
        String resolved = clean(player.optString("name", player.optString("nickname", "")));
        // An empty result or the generic "player" placeholder is ignored so it never overwrites a
        // real name already in the report.
        if (resolved.isEmpty() || "لاعب".equals(resolved)) return;
        try {
            battle.put(nameKey, resolved);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sections follow a fixed order: title, attack route, summary, losses, artillery and
     * buildings, loot.
     */
    public static String fullText(JSONObject battle) {
        StringBuilder out = new StringBuilder(cardSummary(battle));
        String targetVillage = targetVillageLabel(battle);
        String sourceVillage = sourceVillageLabel(battle);
        // The route line appears if either village is known; the arrow is added only when both
        // are.
        if (!sourceVillage.isEmpty() || !targetVillage.isEmpty()) {
            out.append("\n🏹 مسار الهجوم: ");
            if (!sourceVillage.isEmpty()) out.append(sourceVillage);
            if (!sourceVillage.isEmpty() && !targetVillage.isEmpty()) out.append(" ← ");
            if (!targetVillage.isEmpty()) out.append(targetVillage);
        }
        String summary = visibleSummary(battle);
        if (!summary.isEmpty()) out.append("\n\n📜 ملخص المعركة:\n").append(summary);
        appendLosses(out, battle);
        out.append(details(battle));
        JSONObject loot = battle.optJSONObject("loot");
        if (loot != null) {
            // A loot object whose four amounts add up to 0 still yields a "no loot" line; only a
            // missing loot object leaves the section out.
            long total = loot.optLong("food") + loot.optLong("wood") + loot.optLong("stone") + loot.optLong("iron");
            if (total > 0) {
                out.append("\n\n🎒 الغنائم: قمح ").append(loot.optLong("food"))
                        .append(" • خشب ").append(loot.optLong("wood"))
                        .append(" • حجر ").append(loot.optLong("stone"))
                        .append(" • حديد ").append(loot.optLong("iron"));
            } else {
                out.append("\n\n🎒 لا توجد غنائم");
            }
        }
        return out.toString();
    }

    public static String opponentName(JSONObject battle) {
        // The opponent is whichever side the viewer is not.
        return viewerAttacker(battle) ? defenderName(battle) : attackerName(battle);
    }

    public static String opponentUid(JSONObject battle) {
        return clean(battle.optString(viewerAttacker(battle) ? "defender_uid" : "attacker_uid", ""));
    }

    /**
     * Sets viewerRole from viewerUid. A match with defender_uid is checked first, so a uid on both
     * sides counts as defender. With no match, an existing "defender" role is kept and anything
     * else becomes "attacker".
     */
    public static void resolveViewer(JSONObject battle, String viewerUid) {
        if (battle == null) return;
        String uid = clean(viewerUid);
        String attackerUid = clean(battle.optString("attacker_uid", ""));
        String defenderUid = clean(battle.optString("defender_uid", ""));
        String role = clean(battle.optString("viewerRole", ""));
        if (!uid.isEmpty() && uid.equals(defenderUid)) role = "defender";
        else if (!uid.isEmpty() && uid.equals(attackerUid)) role = "attacker";
        else if (!"defender".equals(role)) role = "attacker";
        try { battle.put("viewerRole", role); } catch (Exception ignored) {}
    }

    public static boolean viewerAttacker(JSONObject battle) {
        // A missing viewerRole counts as attacker.
        return "attacker".equals(battle.optString("viewerRole", "attacker"));
    }

    public static boolean viewerWon(JSONObject battle) {
        boolean reportVictory = battle.optBoolean("victory", false);
        // The victory flag is read from the attacker's side, so a defending viewer won exactly
        // when it is false.
        return viewerAttacker(battle) ? reportVictory : !reportVictory;
    }

    /**
     * Gives "village «name» #id", just "village #id" when only the id is known, or empty text when
     * neither name nor a positive id is present.
     */
    public static String sourceVillageLabel(JSONObject battle) {
        if (battle == null) return "";
        String name = clean(battle.optString("source_village_name", battle.optString("sourceVillageName", "")));
        long id = battle.optLong("source_village_id", battle.optLong("sourceVillageId", 0));
        if (name.isEmpty() && id <= 0) return "";
        if (name.isEmpty()) return "قرية #" + id;
        return "قرية «" + name + "»" + (id > 0 ? " #" + id : "");
    }

    public static String targetVillageLabel(JSONObject battle) {
        if (battle == null) return "";
        String name = clean(battle.optString("target_village_name", battle.optString("targetVillageName", "")));
        long id = battle.optLong("target_village_id", battle.optLong("targetVillageId", 0));
        // An unnamed target flagged as a world kingdom in the duel data is labelled as a world
        // kingdom instead of a village; a kingdomId of 0 or below drops the number.
        JSONObject duel = battle.optJSONObject("artillery_duel");
        if (name.isEmpty() && duel != null && duel.optBoolean("worldKingdom", false)) {
            int kingdomId = Math.max(0, duel.optInt("kingdomId", 0));
            if (kingdomId > 0) return "مملكة العالم " + kingdomId;
            return "مملكة العالم";
        }
        if (name.isEmpty() && id <= 0) return "";
        if (name.isEmpty()) return "قرية #" + id;
        // Names that already carry the world-kingdom prefix are shown as they are, without village
        // wrapping or id.
        if (name.startsWith("مملكة العالم")) return name;
        return "قرية «" + name + "»" + (id > 0 ? " #" + id : "");
    }

    public static String title(JSONObject battle) {
        String opponent = opponentName(battle);
        String village = targetVillageLabel(battle);
        // The village part is appended only when a label exists.
        String base = (viewerWon(battle) ? "🏆 انتصرت على اللاعب " : "💀 هُزمت أمام اللاعب ") + opponent;
        return village.isEmpty() ? base : base + " • " + village;
    }

    private static String attackerName(JSONObject battle) {
        // Falls back to the generic "player" label when none of the four keys has text.
        return first(battle, "attackerName", "attacker_name", "attackerNickname", "attacker_nickname", "لاعب");
    }

    private static String defenderName(JSONObject battle) {
        return first(battle, "defenderName", "defender_name", "defenderNickname", "defender_nickname", "لاعب");
    }

    /**
     * Rebuilds the stored summary so the viewer sees the message meant for their outcome.
     */
    private static String visibleSummary(JSONObject battle) {
        String text = clean(battle.optString("summary", ""));
        if (text.isEmpty()) return "";

        // New format: "<head>[[VICTORY_MESSAGE]]<victory text>[[DEFEAT_MESSAGE]]<defeat text>".
        int victoryMarker = text.indexOf("[[VICTORY_MESSAGE]]");
        int defeatMarker = text.indexOf("[[DEFEAT_MESSAGE]]");
        // The new format is used only when both markers exist and the defeat marker comes after
        // the victory marker; otherwise the text falls through to the older format.
        if (victoryMarker >= 0 && defeatMarker > victoryMarker) {
            String head = text.substring(0, victoryMarker).trim();
            String victory = text.substring(victoryMarker + "[[VICTORY_MESSAGE]]".length(), defeatMarker).trim();
            String defeat = text.substring(defeatMarker + "[[DEFEAT_MESSAGE]]".length()).trim();
            boolean won = viewerWon(battle);
            String secretMessage = won ? victory : defeat;
            String title = won ? "👑 رسالة النصر:" : "🔥 رسالة خصمك:";
            // When the chosen message is empty, only the head is returned, without the heading.
            return head + (secretMessage.isEmpty() ? "" : "\n\n" + title + "\n«" + secretMessage + "»");
        }

        // Older format with a single winner's message after a label.
        int start = text.indexOf("رسالة المنتصر:");
        // In the older format the stored message is the winner's words, so the winner sees a stock
        // victory line instead and the loser sees the stored text as the opponent's message.
        if (start >= 0) {
            String head = text.substring(0, start).trim();
            if (viewerWon(battle)) {
                return head + "\n\n👑 رسالة النصر:\n«" + legacyVictoryMessage(battle) + "»";
            }
            int starLabel = start + "رسالة المنتصر:".length();
            String existing = text.substring(starLabel).trim();
            // One pair of «» around the stored text is removed so the quotes are not doubled when
            // it is wrapped again below.
            if (existing.startsWith("«") && existing.endsWith("»") && existing.length() > 1) {
                existing = existing.substring(1, existing.length() - 1).trim();
            }
            return head + "\n\n🔥 رسالة خصمك:\n«" + existing + "»";
        }
        // Summaries with neither format are returned unchanged.
        return text;
    }

    private static void appendLosses(StringBuilder out, JSONObject battle) {
        boolean viewerAttacker = viewerAttacker(battle);
        // Losses are chosen by role so the first line is always the viewer's own; a side with no
        // losses object gets no line.
        JSONObject ownLosses = viewerAttacker ? battle.optJSONObject("attacker_losses") : battle.optJSONObject("defender_losses");
        JSONObject opponentLosses = viewerAttacker ? battle.optJSONObject("defender_losses") : battle.optJSONObject("attacker_losses");
        if (ownLosses != null) {
            out.append("\n\n⚔ خسائرك: ").append(troops(ownLosses));
        }
        if (opponentLosses != null) {
            out.append("\n🛡 خسائر اللاعب ").append(opponentName(battle)).append(": ")
                    .append(troops(opponentLosses));
        }
    }

    private static String troops(JSONObject losses) {
        return "مشاة " + losses.optLong("infantry")
                + " • رماة " + losses.optLong("archers")
                + " • فرسان " + losses.optLong("cavalry")
                + " • مدافع " + losses.optLong("artilleryCannons", losses.optLong("catapult"));
    }

    /**
     * Returns the first of the four keys whose cleaned value is not empty, checked in argument
     * order.
     */
    private static String first(JSONObject battle, String key1, String key2, String key3, String key4, String fallback) {
        String[] keys = new String[]{key1, key2, key3, key4};
        for (String key : keys) {
            String value = clean(battle.optString(key, ""));
            if (!value.isEmpty()) return value;
        }
        return fallback;
    }

    /**
     * Several keys can share one label; any unknown key, including an empty one, gets the generic
     * kingdom-building label.
     */
    private static String buildingName(String key) {
        if ("b0".equals(key)) return "القصر الملكي";
        if ("b1".equals(key) || "academyLevel".equals(key)) return "المخزن الملكي";
        if ("b2".equals(key)) return "الثكنة الملكية";
        if ("b3".equals(key) || "marketLevel".equals(key)) return "السوق الملكي";
        if ("b4".equals(key) || "artilleryLevel".equals(key)) return "نقطة التجمع";
        if ("wheatLevel".equals(key)) return "مزارع القمح";
        if ("woodLevel".equals(key)) return "مناشر الخشب";
        if ("stoneLevel".equals(key)) return "محاجر الحجر";
        if ("ironLevel".equals(key)) return "مناجم الحديد";
        return "مبنى المملكة";
    }

    /** Callback for the player-directory lookup of BattleReportUi.enrichNames. */
    static class DirectoryLookupCallback implements SupabaseGameApi.Callback {
        /**
         * Kept so results can be posted back to the UI thread.
         */
        final Activity activity;
        /**
         * The same array passed to enrichNames; names are written into its objects in place.
         */
        final JSONArray battles;
        final Runnable done;

        DirectoryLookupCallback(Activity activity, JSONArray battles, Runnable done) {
            this.activity = activity;
            this.battles = battles;
            this.done = done;
        }

        static void runOkCallback(Runnable done) { if (done != null) done.run(); }

        static void runFailCallback(Runnable done) { if (done != null) done.run(); }

        /**
         * Without a players object, no names change, but the same success task is still posted.
         */
        @Override public void ok(JSONObject response) {
            JSONObject players = response == null ? null : response.optJSONObject("players");
            if (players != null) {
                for (int i = 0; i < battles.length(); i++) {
                    JSONObject battle = battles.optJSONObject(i);
                    if (battle == null) continue;
                    BattleReportUi.applyResolvedName(battle, players, "attacker_uid", "attackerName");
                    BattleReportUi.applyResolvedName(battle, players, "defender_uid", "defenderName");
                }
            }
            activity.runOnUiThread(new BattleReportTask(0, done));
        }

        @Override public void fail(String message) {
            // On failure the battles keep their existing names and a BattleReportTask with code 1
            // is posted instead of 0.
            activity.runOnUiThread(new BattleReportTask(1, done));
        }
    }
}
