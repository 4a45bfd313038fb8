/*
 * Accessor contract over a stored settings object with double, boolean, String and
 * RealmList<String> properties. It declares setters for some properties and getters or is-methods
 * for others, so several values can be written through it but not read back, and others read but
 * not written. For instance, lists are set through setMarkers and setTags and read through
 * getOptionalTags and getQualifiers.
 */
package unnamed;

import io.realm.RealmList;

public interface SettingsProxyInterface {
   void setCapacity(double value);

   double getLeftMargin();

   void setOverlayed(boolean value);

   double getQuantityTotal();

   void setIntervalSeconds(double value);

   void setMuted(boolean value);

   double getJunctionRatio();

   void setPeakRate(double value);

   /**
    * Takes Realm's own list type, so callers must pass a RealmList rather than any java.util.List.
    */
   void setMarkers(RealmList<String> value);

   double getJitter();

   boolean isActive();

   double getWidthRatio();

   void setAlphaLevel(double value);

   void setQuorumWeight(double value);

   void setPrivileged(boolean value);

   void setKeepRatio(double value);

   void setBackgroundName(String value);

   void setBidTarget(double value);

   double getMiddleMargin();

   void setUnlocked(boolean value);

   double getZeroOffset();

   RealmList<String> getOptionalTags();

   double getKineticEnergy();

   double getGamma();

   void setZeroed(boolean value);

   double getVelocity();

   void setLoaded(boolean value);

   void setAmplitude(double value);

   void setTags(RealmList<String> value);

   double getNormalizedWeight();

   void setLocked(boolean value);

   void setZoomLevel(double value);

   boolean isUnlocked();

   void setPressureOffset(double value);

   String getDescription();

   boolean isGrouped();

   void setTimeout(double value);

   double getGainLevel();

   boolean isCompleted();

   RealmList<String> getQualifiers();

   boolean isYielding();

   void setJitterLimit(double value);

   boolean isSealed();

   boolean isBlocked();
}
