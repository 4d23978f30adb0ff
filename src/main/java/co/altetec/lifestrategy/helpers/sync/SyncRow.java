package co.altetec.lifestrategy.helpers.sync;

/**
 * The sync columns of one row: _id, created_time, updated_time and, for actions and habits, alarm.
 * The alarm stays 0 for tables without an alarm column.
 */
public class SyncRow {

    /**
     * These are primitive longs, so a field that is never set reads as 0, not null.
     */
    private long id;
    private long createdTime;
    private long updatedTime;
    private long alarm;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public long getAlarm() {
        return alarm;
    }

    public void setAlarm(long alarm) {
        this.alarm = alarm;
    }
}
