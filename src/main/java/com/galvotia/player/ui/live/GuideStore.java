/*
 * Caches EPG programmes in a SQLite database keyed by source and sid: table chan records when each
 * (src, sid) was last written, and table prog holds its programmes. write replaces one channel's
 * programmes and fetch time in a single transaction, read returns them with that time, window
 * collects a time slice across one source, fetchedAt lists fetch times, and purge and clear delete
 * old or all rows. All of them share one Helper, created lazily from the application context. Each
 * public method catches every Throwable, so failures surface as null, an empty map or no change.
 */
package com.galvotia.player.ui.live;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvotia.player.data.xtream.XtreamEpgProgram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import java.util.Collections;

import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

public final class GuideStore {

    private static final String NAME = "galvotia_guide.db";

    /**
     * Raising it makes onUpgrade drop and recreate both tables, discarding all stored guide data.
     */
    private static final int VERSION = 1;
    public static final GuideStore INSTANCE = new GuideStore();
    public static final int $stable = 8;
    /**
     * volatile so the double-checked locking in db publishes a fully built Helper to other
     * threads.
     */
    private static volatile Helper helper;

    private GuideStore() {
    }

    public static final class Helper extends SQLiteOpenHelper {

        public Helper(Context ctx) {
            super(ctx, GuideStore.NAME, (SQLiteDatabase.CursorFactory) null, GuideStore.VERSION);
            // Write-ahead logging lets readers query while a write transaction is open.
            setWriteAheadLoggingEnabled(true);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // One row per (src, sid) with its last write time at; WITHOUT ROWID stores rows
            // directly by that key.
            db.execSQL("CREATE TABLE chan (src TEXT NOT NULL, sid INTEGER NOT NULL, at INTEGER NOT NULL, PRIMARY KEY (src, sid)) WITHOUT ROWID");
            // prog has no unique key, so only write's delete-before-insert keeps a channel's
            // programmes from duplicating.
            db.execSQL("CREATE TABLE prog (src TEXT NOT NULL, sid INTEGER NOT NULL, start INTEGER NOT NULL, stop INTEGER NOT NULL, title TEXT NOT NULL, descr TEXT, cid TEXT)");
            // prog_key serves lookups by src and sid in start order; prog_stop serves purge's
            // delete by stop.
            db.execSQL("CREATE INDEX prog_key ON prog (src, sid, start)");
            db.execSQL("CREATE INDEX prog_stop ON prog (stop)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS chan");
            db.execSQL("DROP TABLE IF EXISTS prog");
            onCreate(db);
        }
    }

    /**
     * The unlocked read skips the lock once the helper exists, and the second read under the lock
     * stops two threads from each creating one. The helper keeps the application context, not the
     * passed one. getWritableDatabase opens or creates the file on first use.
     */
    private static SQLiteDatabase db(Context ctx) {
        Helper h = helper;
        if (h == null) {
            synchronized (GuideStore.class) {
                h = helper;
                if (h == null) {
                    Helper created = new Helper(Objects.requireNonNull(ctx.getApplicationContext()));
                    helper = created;
                    h = created;
                }
            }
        }
        SQLiteDatabase writableDatabase = h.getWritableDatabase();
        return writableDatabase;
    }

    /**
     * What read returns: at from chan and the channel's programmes ending at or after since.
     */
    public static final class Stored {
        public static final int $stable = 8;
        private final long at;

        private final List<XtreamEpgProgram> programs;

        public Stored(long at, List<XtreamEpgProgram> programs) {
            this.at = at;
            this.programs = programs;
        }

        public final long getAt() {
            return this.at;
        }

        public final List<XtreamEpgProgram> getPrograms() {
            return this.programs;
        }
    }

    /**
     * Returns null both when the channel was never written and on any error, while a channel
     * written with an empty list gives a Stored with an empty list. Programmes ending before since
     * are left out: with since 1000, one stopping at 1000 is kept and one stopping at 999 is
     * dropped.
     */
    public static Stored read(Context ctx, String source, int sid, long since) {
        try {
            SQLiteDatabase db = db(ctx);
            Cursor cursorRawQuery = db.rawQuery("SELECT at FROM chan WHERE src = ? AND sid = ?", new String[]{source, String.valueOf(sid)});
            Long at;
            try {
                if (cursorRawQuery.moveToFirst()) {
                    at = Long.valueOf(cursorRawQuery.getLong(0));
                } else {
                    at = null;
                }
            } catch (Throwable th) {
                // On failure closeFinally closes the cursor, attaching any close error to the
                // original, before rethrowing; on success the cursor is closed after this block.
                try {
                    throw th;
                } catch (Throwable th2) {
                    CloseableKt.closeFinally(cursorRawQuery, th);
                    throw th2;
                }
            }
            cursorRawQuery.close();
            // Nothing stored for this channel yet
            if (at == null) {
                return null;
            }
            Cursor programCursor = db.rawQuery("SELECT cid, start, stop, title, descr FROM prog WHERE src = ? AND sid = ? AND stop >= ? ORDER BY start", new String[]{source, String.valueOf(sid), String.valueOf(since)});
            ArrayList<XtreamEpgProgram> arrayList;
            try {
                arrayList = new ArrayList<>(programCursor.getCount());
                while (programCursor.moveToNext()) {
                    String channelId = programCursor.getString(0);
                    long start = programCursor.getLong(1);
                    long stop = programCursor.getLong(2);
                    String title = programCursor.getString(3);
                    String description = programCursor.getString(4);
                    // Null cid, title or descr become empty strings, so callers get no null text.
                    arrayList.add(new XtreamEpgProgram(channelId == null ? "" : channelId, start, stop, title == null ? "" : title, description == null ? "" : description));
                }
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    CloseableKt.closeFinally(programCursor, th);
                    throw th2;
                }
            }
            programCursor.close();
            return new Stored(at.longValue(), arrayList);
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Programmes of one source overlapping since..till, grouped by sid, each list in start order.
     * Channels with no match are absent from the map, and errors give Collections.emptyMap().
     */
    public static Map<Integer, List<XtreamEpgProgram>> window(Context ctx, String source, long since, long till) {
        try {
            SQLiteDatabase db = db(ctx);
            // Overlap uses strict bounds on both ends, unlike read's stop >= since: with since 100
            // and till 200, programmes 50–100 and 200–250 are excluded, while 50–101 and 199–300
            // are included.
            Cursor cursorRawQuery = db.rawQuery("SELECT sid, cid, start, stop, title, descr FROM prog WHERE src = ? AND stop > ? AND start < ? ORDER BY sid, start", new String[]{source, String.valueOf(since), String.valueOf(till)});
            try {
                HashMap map = new HashMap();
                Cursor cursor = cursorRawQuery;
                while (cursor.moveToNext()) {
                    // Rows arrive sorted by sid then start, so appending keeps each list in start
                    // order.
                    Integer sid = cursor.getInt(0);
                    Object obj = map.get(sid);
                    if (obj == null) {
                        obj = new ArrayList();
                        map.put(sid, obj);
                    }
                    String channelId = cursor.getString(1);
                    long start = cursor.getLong(2);
                    long stop = cursor.getLong(3);
                    String title = cursor.getString(4);
                    String description = cursor.getString(5);
                    ((List) obj).add(new XtreamEpgProgram(channelId == null ? "" : channelId, start, stop, title == null ? "" : title, description == null ? "" : description));
                }
                Map<Integer, List<XtreamEpgProgram>> map2 = map;
                CloseableKt.closeFinally(cursorRawQuery, null);
                return map2;
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    CloseableKt.closeFinally(cursorRawQuery, th);
                    throw th2;
                }
            }
        } catch (Throwable th3) {
            return (Map) Collections.emptyMap();
        }
    }

    /**
     * Replaces rather than merges: every programme of (source, sid) is deleted, the given list is
     * inserted, and chan's at is set to fresh, all inside one transaction. If anything throws
     * before setTransactionSuccessful, endTransaction rolls it all back and the exception is
     * swallowed, leaving the previous data.
     */
    public static void write(Context ctx, String source, int sid, long fresh, List<XtreamEpgProgram> programsBySid) {
        try {
            SQLiteDatabase db = db(ctx);
            db.beginTransaction();
            try {
                db.delete("prog", "src = ? AND sid = ?", new String[]{source, String.valueOf(sid)});
                ContentValues v = new ContentValues();
                for (XtreamEpgProgram xtreamEpgProgram : programsBySid) {
                    // One ContentValues is reused, and clearing it drops the previous row's
                    // values.
                    v.clear();
                    v.put("src", source);
                    v.put("sid", Integer.valueOf(sid));
                    v.put("start", Long.valueOf(xtreamEpgProgram.getStartTime()));
                    v.put("stop", Long.valueOf(xtreamEpgProgram.getEndTime()));
                    v.put("title", xtreamEpgProgram.getTitle());
                    // Descriptions are cut to their first 400 characters, while titles and cids
                    // are stored whole.
                    v.put("descr", StringsKt.take(xtreamEpgProgram.getDescription(), 400));
                    v.put("cid", xtreamEpgProgram.getChannelId());
                    db.insert("prog", (String) null, v);
                }
                v.clear();
                v.put("src", source);
                v.put("sid", Integer.valueOf(sid));
                // at is written even for an empty list, so read afterwards returns a Stored with
                // no programmes rather than null.
                v.put("at", Long.valueOf(fresh));
                // 5 replaces an existing row for the same (src, sid)
                db.insertWithOnConflict("chan", (String) null, v, 5);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Two independent cutoffs across all sources: programmes ending before stop are deleted, and
     * chan rows whose at is below at are deleted. A channel that loses its chan row makes read
     * return null and drops out of fetchedAt, even if some of its programmes remain.
     */
    public static void purge(Context ctx, long stop, long at) {
        try {
            SQLiteDatabase db = db(ctx);
            db.delete("prog", "stop < ?", new String[]{String.valueOf(stop)});
            db.delete("chan", "at < ?", new String[]{String.valueOf(at)});
        } catch (Throwable th) {
        }
    }

    /**
     * Deletes every row from both tables for all sources; the schema stays.
     */
    public static void clear(Context ctx) {
        try {
            SQLiteDatabase db = db(ctx);
            db.delete("prog", null, null);
            db.delete("chan", null, null);
        } catch (Throwable th) {
        }
    }

    /**
     * Each sid of source mapped to its last fetch time. On error Collections.emptyMap() is returned, so a failure
     * looks like a source with no stored channels.
     */
    public static Map<Integer, Long> fetchedAt(Context ctx, String source) {
        try {
            SQLiteDatabase db = db(ctx);
            Cursor cursorRawQuery = db.rawQuery("SELECT sid, at FROM chan WHERE src = ?", new String[]{source});
            try {
                // (src, sid) is chan's primary key, so each sid appears once and put never
                // overwrites.
                Map fetched = new HashMap(cursorRawQuery.getCount());
                Cursor cursor = cursorRawQuery;
                while (cursor.moveToNext()) {
                    fetched.put(Integer.valueOf(cursor.getInt(0)), Long.valueOf(cursor.getLong(1)));
                }
                CloseableKt.closeFinally(cursorRawQuery, null);
                return fetched;
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    CloseableKt.closeFinally(cursorRawQuery, th);
                    throw th2;
                }
            }
        } catch (Throwable th3) {
            return (Map) Collections.emptyMap();
        }
    }
}
