/*
 * Lists the database's accessors: each concrete subclass must supply one listener broadcaster and
 * six DAOs, through one abstract getter each.
 */
package unnamed;

public abstract class DatabaseHolder extends BaseDatabase{
     public abstract ListenerBroadcaster getListenerBroadcaster();

     public abstract RecordDao getRecordDao();

     public abstract EntryDao getEntryDao();

     public abstract ItemDao getItemDao();

     public abstract EventDao getEventDao();

     public abstract StateDao getStateDao();

     public abstract CacheDao getCacheDao();
}
