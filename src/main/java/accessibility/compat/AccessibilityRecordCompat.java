/*
 * Wraps an AccessibilityRecord so callers can use it across Android versions. The static setters
 * take a record directly and call it only on API levels that have the method. The deprecated
 * instance methods forward to the one wrapped record. equals and hashCode compare wrappers by that
 * record, so two wrappers around the same record match.
 */
package accessibility.compat;

import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityRecord;

public class AccessibilityRecordCompat {
    private final AccessibilityRecord mRecord;

    @Deprecated
    public AccessibilityRecordCompat(Object record) {
        // The cast throws ClassCastException for any object that is not an AccessibilityRecord. A
        // null passes and leaves mRecord null, which equals and hashCode handle but the forwarding
        // setters do not.
        this.mRecord = (AccessibilityRecord) record;
    }

    @Deprecated
    public static AccessibilityRecordCompat obtain() {
        AccessibilityRecord record = AccessibilityRecord.obtain();
        return new AccessibilityRecordCompat(record);
    }

    public static void setMaxScrollX(AccessibilityRecord record, int maxScrollX) {
        // Below API 15 the call is skipped and the record keeps its old value; setMaxScrollY
        // follows the same rule.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            record.setMaxScrollX(maxScrollX);
        }
    }

    public static void setMaxScrollY(AccessibilityRecord record, int maxScrollY) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            record.setMaxScrollY(maxScrollY);
        }
    }

    public static void setSource(AccessibilityRecord record, View root, int virtualDescendantId) {
        // Before API 16 the source is not set at all, not even to root alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            record.setSource(root, virtualDescendantId);
        }
    }

    @Deprecated
    public void setFromIndex(int fromIndex) {
        this.mRecord.setFromIndex(fromIndex);
    }

    @Deprecated
    public void setItemCount(int itemCount) {
        this.mRecord.setItemCount(itemCount);
    }

    @Deprecated
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AccessibilityRecordCompat)) {
            return false;
        }
        AccessibilityRecordCompat other = (AccessibilityRecordCompat) o;
        // Null records match only each other; otherwise the record's own equals decides.
        if (this.mRecord == null) {
            if (other.mRecord != null) {
                return false;
            }
        } else if (!this.mRecord.equals(other.mRecord)) {
            return false;
        }
        return true;
    }

    @Deprecated
    public void setScrollable(boolean scrollable) {
        this.mRecord.setScrollable(scrollable);
    }

    @Deprecated
    public void setToIndex(int toIndex) {
        this.mRecord.setToIndex(toIndex);
    }

    @Deprecated
    public int hashCode() {
        return this.mRecord == null ? 0 : this.mRecord.hashCode();
    }
}
