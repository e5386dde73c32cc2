/*
 * Implements the AffirmationDao contract on top of Room for the `Affirmation` table, whose five
 * columns are all read and written as strings. The constructor builds four statement adapters
 * (abort-on-conflict insert, replace-on-conflict insert, delete by id, update by id) that share
 * one binding scheme mapping each getter to a fixed parameter position. Every write method wraps
 * one adapter call in its own transaction on the shared `__db`. The read methods map each cursor
 * row into a new Affirmation. The two LiveData methods hand the query to a Callable that the
 * invalidation tracker re-runs after the table changes.
 */
package com.ixvino.billionaireaffirmations.ui.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class AffirmationDao_Impl implements AffirmationDao {
  /**
   * Shared database handle: every method checks and opens transactions on it, and all four
   * adapters are bound to it.
   */
  private final RoomDatabase __db;

  /**
   * Used only by insertAffirmation; with OR ABORT a constraint conflict, such as a duplicate key,
   * fails the statement instead of overwriting the stored row.
   */
  private final EntityInsertionAdapter<Affirmation> __insertionAdapterOfAffirmation;

  /**
   * Used only by insertAffirmationList; OR REPLACE makes a conflicting row get replaced rather
   * than failing the batch.
   */
  private final EntityInsertionAdapter<Affirmation> __insertionAdapterOfAffirmation_1;

  /**
   * Matches rows on `id` alone; the other fields of the passed object play no part in the delete.
   */
  private final EntityDeletionOrUpdateAdapter<Affirmation> __deletionAdapterOfAffirmation;

  private final EntityDeletionOrUpdateAdapter<Affirmation> __updateAdapterOfAffirmation;

  public AffirmationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAffirmation = new EntityInsertionAdapter<Affirmation>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes parameter positions 1 to 5, which bind must fill in exactly
        // this order.
        return "INSERT OR ABORT INTO `Affirmation` (`id`,`affirmation_category_id`,`affirmation_category`,`content`,`plays`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Affirmation value) {
        // Each field may be null: a null getter value is bound as SQL NULL so that bindString
        // never receives null.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getAffirmation_category_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAffirmation_category_id());
        }
        if (value.getAffirmation_category() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAffirmation_category());
        }
        if (value.getContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContent());
        }
        if (value.getPlays() == null) {
          stmt.bindNull(5);
        } else {
          // `plays` is bound and read back as text, so any counting logic must parse it.
          stmt.bindString(5, value.getPlays());
        }
      }
    };
    this.__insertionAdapterOfAffirmation_1 = new EntityInsertionAdapter<Affirmation>(__db) {
      @Override
      public String createQuery() {
        // Same column order and binding as the ABORT adapter above; only the conflict clause
        // differs.
        return "INSERT OR REPLACE INTO `Affirmation` (`id`,`affirmation_category_id`,`affirmation_category`,`content`,`plays`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Affirmation value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getAffirmation_category_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAffirmation_category_id());
        }
        if (value.getAffirmation_category() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAffirmation_category());
        }
        if (value.getContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContent());
        }
        if (value.getPlays() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPlays());
        }
      }
    };
    this.__deletionAdapterOfAffirmation = new EntityDeletionOrUpdateAdapter<Affirmation>(__db) {
      @Override
      public String createQuery() {
        // A null id binds NULL, and `id` = NULL is never true in SQL, so such an object deletes
        // nothing.
        return "DELETE FROM `Affirmation` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Affirmation value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfAffirmation = new EntityDeletionOrUpdateAdapter<Affirmation>(__db) {
      @Override
      public String createQuery() {
        // Six parameters: positions 1 to 5 are the SET values and position 6 is the WHERE key.
        return "UPDATE OR ABORT `Affirmation` SET `id` = ?,`affirmation_category_id` = ?,`affirmation_category` = ?,`content` = ?,`plays` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Affirmation value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getAffirmation_category_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAffirmation_category_id());
        }
        if (value.getAffirmation_category() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAffirmation_category());
        }
        if (value.getContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContent());
        }
        if (value.getPlays() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPlays());
        }
        // Position 6 reuses getId, the same value as position 1, so an update rewrites the row
        // whose id equals the object's id and cannot move a row to a new id. For example, an
        // object with id "7" and content "x" sets content to "x" on row "7"; if no row "7" exists,
        // nothing changes.
        if (value.getId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getId());
        }
      }
    };
  }

  @Override
  public void insertAffirmation(Affirmation affirmation) {
    // Room's assertNotSuspendingTransaction rejects this blocking call inside a suspending
    // transaction. If insert throws, setTransactionSuccessful is skipped and endTransaction in
    // finally rolls back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAffirmation.insert(affirmation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAffirmationList(List<Affirmation> affirmation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes through one transaction, so a failure partway rolls back every row
      // inserted before it.
      __insertionAdapterOfAffirmation_1.insert(affirmation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAffirmation(Affirmation affirmation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of affected rows, which is discarded here, so deleting a missing
      // row passes silently.
      __deletionAdapterOfAffirmation.handle(affirmation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAffirmationList(List<Affirmation> affirmation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per element inside this single transaction, so the
      // list is removed all or nothing.
      __deletionAdapterOfAffirmation.handleMultiple(affirmation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAffirmation(Affirmation affirmation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As with delete, the affected-row count is dropped, so updating a row that does not exist
      // raises no error.
      __updateAdapterOfAffirmation.handle(affirmation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Affirmation> getAffirmationsList() {
    // Returns rows in whatever order SQLite yields, since there is no ORDER BY.
    final String _sql = "select * from affirmation";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query synchronously on the calling thread, unlike the LiveData variants below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once by name before the loop; getColumnIndexOrThrow fails fast
      // if the result set lacks a column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAffirmationCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "affirmation_category_id");
      final int _cursorIndexOfAffirmationCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "affirmation_category");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfPlays = CursorUtil.getColumnIndexOrThrow(_cursor, "plays");
      // Presized from getCount; an empty table yields an empty list, never null.
      final List<Affirmation> _result = new ArrayList<Affirmation>(_cursor.getCount());
      // Each row becomes a fresh Affirmation with all five fields copied; SQL NULL comes back from
      // getString as null.
      while(_cursor.moveToNext()) {
        final Affirmation _item;
        _item = new Affirmation();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpAffirmation_category_id;
        _tmpAffirmation_category_id = _cursor.getString(_cursorIndexOfAffirmationCategoryId);
        _item.setAffirmation_category_id(_tmpAffirmation_category_id);
        final String _tmpAffirmation_category;
        _tmpAffirmation_category = _cursor.getString(_cursorIndexOfAffirmationCategory);
        _item.setAffirmation_category(_tmpAffirmation_category);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final String _tmpPlays;
        _tmpPlays = _cursor.getString(_cursorIndexOfPlays);
        _item.setPlays(_tmpPlays);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled statement in finally happens even when mapping
      // throws; the statement must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Affirmation>> getAffirmationsListLive() {
    final String _sql = "select * from affirmation";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table list names what triggers a re-query, and false means the query is not run inside a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"affirmation"}, false, new Callable<List<Affirmation>>() {
      @Override
      public List<Affirmation> call() throws Exception {
        // The same `_statement` is reused on every run of call, so it is not released here.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAffirmationCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "affirmation_category_id");
          final int _cursorIndexOfAffirmationCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "affirmation_category");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfPlays = CursorUtil.getColumnIndexOrThrow(_cursor, "plays");
          final List<Affirmation> _result = new ArrayList<Affirmation>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Affirmation _item;
            _item = new Affirmation();
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpAffirmation_category_id;
            _tmpAffirmation_category_id = _cursor.getString(_cursorIndexOfAffirmationCategoryId);
            _item.setAffirmation_category_id(_tmpAffirmation_category_id);
            final String _tmpAffirmation_category;
            _tmpAffirmation_category = _cursor.getString(_cursorIndexOfAffirmationCategory);
            _item.setAffirmation_category(_tmpAffirmation_category);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            _item.setContent(_tmpContent);
            final String _tmpPlays;
            _tmpPlays = _cursor.getString(_cursorIndexOfPlays);
            _item.setPlays(_tmpPlays);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * The filtering variant binds its argument once, when the LiveData is built, so every re-run
   * queries the same category.
   */
  @Override
  public LiveData<List<Affirmation>> getAffirmationsFilterListLive(String affirmation_category_id) {
    final String _sql = "select * from affirmation where affirmation_category_id = ?";
    // One bind slot for the single placeholder in the WHERE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null category binds NULL, which `=` never matches, so the LiveData always delivers an
    // empty list.
    if (affirmation_category_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, affirmation_category_id);
    }
    // Invalidation is per table, so a change to any affirmation, even in another category, makes
    // this query run again.
    return __db.getInvalidationTracker().createLiveData(new String[] {"affirmation"}, false, new Callable<List<Affirmation>>() {
      @Override
      public List<Affirmation> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAffirmationCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "affirmation_category_id");
          final int _cursorIndexOfAffirmationCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "affirmation_category");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfPlays = CursorUtil.getColumnIndexOrThrow(_cursor, "plays");
          // An empty or non-matching category yields an empty list rather than null.
          final List<Affirmation> _result = new ArrayList<Affirmation>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Affirmation _item;
            _item = new Affirmation();
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpAffirmation_category_id;
            _tmpAffirmation_category_id = _cursor.getString(_cursorIndexOfAffirmationCategoryId);
            _item.setAffirmation_category_id(_tmpAffirmation_category_id);
            final String _tmpAffirmation_category;
            _tmpAffirmation_category = _cursor.getString(_cursorIndexOfAffirmationCategory);
            _item.setAffirmation_category(_tmpAffirmation_category);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            _item.setContent(_tmpContent);
            final String _tmpPlays;
            _tmpPlays = _cursor.getString(_cursorIndexOfPlays);
            _item.setPlays(_tmpPlays);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
