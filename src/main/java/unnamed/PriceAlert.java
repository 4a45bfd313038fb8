/*
 * Stores one price alert as a Realm object and builds the texts the UI shows for it. alertType
 * runs from 0 to 8. Its remainder mod 3 picks the rule family: above/below, change by amount, or
 * change by percentage. Its group of three picks the title: symbol with aggregation mode, volume,
 * or market cap. buildDescription, getTitle, getColorLevel and getCheckIntervalMs all switch on
 * it. aboveEnabled flags the upper side and triggered flags the lower side;
 * setUpperThresholdAndAbove and setLowerThresholdAndTriggered set each flag together with its
 * threshold. The …Text, …Value and …Flag accessors forward to the plain getters and setters.
 */
package unnamed;

import android.text.SpannableString;
import android.text.style.StrikethroughSpan;

import com.oblabex.cryptocyrrency.R;
import com.oblabex.cryptocyrrency.app.App;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class PriceAlert extends RealmObject implements Cloneable {
    @PrimaryKey
    private String id;
    /**
     * Expected to be 0 to 8; any other value gets color level 0, an empty description and a bare
     * symbol title.
     */
    private int alertType;
    private String coinSymbol;
    private String coinName;
    /**
     * "AVG" by default; getTitle names the mode only when it differs from "AVG", compared
     * case-sensitively.
     */
    private String aggregationMode;
    private String currency;
    /**
     * Marks the upper threshold as active; isAnyDirectionEnabled and toSummary read it.
     */
    private boolean aboveEnabled;
    /**
     * Marks the lower threshold as active, the counterpart of aboveEnabled.
     */
    private boolean triggered;
    /**
     * May be negative: the change texts show its absolute value, while the percentage target price
     * keeps its sign.
     */
    private float lowerThreshold;
    private float upperThreshold;
    /**
     * Reference price for the percentage types: target = base + base × threshold / 100.
     */
    private float basePrice;
    private boolean repeating;
    private boolean panicMode;
    private boolean readAlerts;
    /**
     * Together with the side flags and repeating, decides which lines buildDescription strikes
     * through.
     */
    private boolean belowEnabled;
    private String note;
    /**
     * Newest entry first, capped at three entries by addToHistory.
     */
    private RealmList<String> alertHistory;
    private long createdAt;
    /**
     * Neither constructor sets it, so it stays 0 and hasInterval is false until it is set.
     */
    private int interval;

    public PriceAlert() {
        // Defaults: one-time, both sides inactive, zero thresholds, empty note and history,
        // currency from Prefs and creation time now; triggered keeps Java's default false.
        setId(UUID.randomUUID().toString());
        setAlertType(0); // 0 - Above/Below, 1 - Increases/Decreases by Absolute Value, 2 - Increases/Decreases by Percentage
        setCoinSymbol("BTC");
        setCoinName("Bitcoin");
        setAggregationMode("AVG");
        setCurrency(Prefs.getCurrency());
        setAboveEnabled(false);
        setLowerThreshold(0);
        setUpperThreshold(0);
        setBasePrice(0);
        setPanicMode(false);
        setRepeating(false);
        setReadAlerts(false);
        setBelowEnabled(false);
        setNote("");
        setAlertHistory(new RealmList<String>());
        setCreatedAt(System.currentTimeMillis());
    }

    public PriceAlert(String symbol, String name) {
        // Same defaults as the no-argument constructor, with the given symbol and name.
        setId(UUID.randomUUID().toString());
        setAlertType(0); // 0 - Above/Below, 1 - Increases/Decreases by Absolute Value, 2 - Increases/Decreases by Percentage
        setCoinSymbol(symbol);
        setCoinName(name);
        setAggregationMode("AVG");
        setCurrency(Prefs.getCurrency());
        setAboveEnabled(false);
        setLowerThreshold(0);
        setUpperThreshold(0);
        setBasePrice(0);
        setPanicMode(false);
        setRepeating(false);
        setReadAlerts(false);
        setBelowEnabled(false);
        setNote("");
        setAlertHistory(new RealmList<String>());
        setCreatedAt(System.currentTimeMillis());
    }

    public boolean isAnyDirectionEnabled() {
        // True when at least one side is active.
        return isAboveEnabled() || isTriggered();
    }

    /**
     * Returns the upper line, then the lower line, joined by a newline only when both exist. A
     * zero threshold produces no line, so two zero thresholds give an empty string.
     */
    public SpannableString buildDescription() {
        String descriptionLow = "";
        String descriptionHigh = "";

        // True only for types 3 to 8, whose color levels are 200 and 300.
        boolean shouldColor = getColorLevel() == 300 || getColorLevel() == 200;

        switch (getType()) {
            // For remainder-0 types the thresholds are target amounts, shown as above and below
            // currency values.
            case 0:
            case 3:
            case 6:

                //above

                if (getUpperThresholdValue() != 0) {
                    descriptionHigh = ChainUiUtils.capitalize(App.getAppContext()
                            .getString(R.string.above)) + " " +
                            ChainUiUtils.formatCurrencyValue(getUpperThresholdValue(),
                                    getCurrencyCode(), false, false, shouldColor, false);

                }

                //below

                if (getLowerThresholdValue() != 0) {
                    descriptionLow = ChainUiUtils.capitalize(App.getAppContext()
                            .getString(R.string.below)) + " " +
                            ChainUiUtils.formatCurrencyValue(getLowerThresholdValue(),
                                    getCurrencyCode(), false, false, shouldColor, false);

                }

                break;

            case 1:
            case 4:
            case 7:

                //increases

                if (getUpperThresholdValue() != 0) {
                    descriptionHigh = "Increases for " +
                            ChainUiUtils.formatCurrencyValue(getUpperThresholdValue(),
                                    getCurrencyCode(), false, false, shouldColor, false);
                }

                //decreases

                if (getLowerThresholdValue() != 0) {

                    // Math.abs makes a lower threshold stored as −5 still read as a decrease of 5.
                    descriptionLow = "Decreases for " +
                            ChainUiUtils.formatCurrencyValue(Math.abs(getLowerThresholdValue()),
                                    getCurrencyCode(), false, false, shouldColor, false);
                }

                break;

            case 2:
            case 5:
            case 8:

                //Increased

                if (getUpperThresholdValue() != 0) {
                    // Example: base 200 and upper 5 give "5.0%" and a target of 200 + 200 × 5 /
                    // 100 = 210 in parentheses.
                    descriptionHigh = App.getAppContext().getString(R.string.increased_by,
                            String.format(Locale.getDefault(), "%.1f%%", getUpperThresholdValue())) +
                            " (" +
                            ChainUiUtils.formatCurrencyValue(getBasePriceValue() + (getBasePriceValue() * getUpperThresholdValue() / 100.0),
                                    getCurrencyCode(), false, false, shouldColor, false) + ")";
                }

                //Decreased

                if (getLowerThresholdValue() != 0) {

                    descriptionLow = App.getAppContext().getString(R.string.decreased_by,
                            String.format(Locale.getDefault(), "%.1f%%", Math.abs(getLowerThresholdValue()))) +
                            " (" +
                            ChainUiUtils.formatCurrencyValue(getBasePriceValue() + ((getBasePriceValue() * getLowerThresholdValue()) / 100.0),
                                    getCurrencyCode(), false, false, shouldColor, false) + ")";
                }

                break;

        }

        String spacer = "";
        if (!descriptionHigh.isEmpty() && !descriptionLow.isEmpty()) {
            spacer = "\n";
        }

        SpannableString text = new SpannableString(descriptionHigh + spacer + descriptionLow);

        // Strikes the upper line when belowEnabled is set, aboveEnabled is not, and the alert is
        // not repeating. If the upper line is empty, the span has zero length.
        if (isBelowAlert() && !isAboveAlert() && !isRepeatingAlert()) {
            text.setSpan(new StrikethroughSpan(), 0, descriptionHigh.length(), 0);
        }

        // Strikes the lower line under the same rule with triggered in place of aboveEnabled; its
        // span starts after the upper line and the newline.
        if (isBelowAlert() && !isTriggeredAlert() && !isRepeatingAlert()) {
            text.setSpan(new StrikethroughSpan(), descriptionHigh.length() + spacer.length(),
                    descriptionHigh.length() + spacer.length() + descriptionLow.length(), 0);
        }

        return text;
    }

    /**
     * Always starts with either the repeating or the one-time label, then adds the panic mode and
     * read alerts labels when set, joined by ", ".
     */
    public String describeFlags() {
        List<String> flags = new ArrayList<>();

        if (isRepeatingAlert()) {
            flags.add(App.getAppContext().getString(R.string.repeating));
        } else {
            flags.add(App.getAppContext().getString(R.string.one_time));
        }
        if (isPanicAlert()) {
            flags.add(App.getAppContext().getString(R.string.panic_mode));
        }
        if (isReadAlertsEnabled()) {
            flags.add(App.getAppContext().getString(R.string.read_alerts));
        }

        return String.join(", ", flags);
    }

    public String getTitle() {
        String firstLine = getCoinSymbolText();

        switch (getType()) {
            case 0:
            case 1:
            case 2:

                //check if it's different than average and show it

                if (!getAggregationModeText().equals("AVG")) {
                    // Example: mode "MAX" is shown as "Max" through the R.string.on format,
                    // alongside the symbol.
                    firstLine = App.getAppContext().getString(R.string.on,
                            getCoinSymbolText(),
                            getAggregationModeText().substring(0, 1).toUpperCase()
                                    + getAggregationModeText().substring(1).toLowerCase());
                }

                break;
            case 3:
            case 4:
            case 5:

                // Types 3 to 5 append the volume label after a space.
                firstLine = firstLine + " " + App.getAppContext().getResources().getString(R.string.volume);
                break;

            case 6:
            case 7:
            case 8:

                // Types 6 to 8 append the market cap label after a space.
                firstLine = firstLine + " " + App.getAppContext().getResources().getString(R.string.market_cap);
                break;
        }

        return firstLine;
    }

    /**
     * One line for the support report: title, type, currency, the sides that are set (up: above
     * enabled, down: triggered), the base price and whether the alert is on (belowEnabled, as the
     * alert list's switch shows it).
     */
    public String toSummary() {
        return getTitle() + " [type " + getAlertType() + ", " + getCurrency()
                + (isAboveEnabled() ? ", up " + getUpperThreshold() : "") + (isTriggered() ? ", down " + getLowerThreshold() : "")
                + ", base " + getBasePrice() + (isBelowEnabled() ? ", on" : ", off") + "]";
    }

    public int getCheckIntervalMs() {
        // Percentage types 2, 5 and 8 get 2000; every other type, including unknown ones, gets
        // 1000.
        int alertType = getAlertType();
        return (alertType == 2 || alertType == 5 || alertType == 8) ? 2000 : 1000;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object otherObject) {
        // check reference
        if (otherObject == this) {
            return true;
        }

        if (!(otherObject instanceof PriceAlert)) {
            return false;
        }

        PriceAlert otherPriceAlert = (PriceAlert) otherObject;

        return (otherPriceAlert.getId().equals(this.getId()) &&
                otherPriceAlert.getAlertType() == this.getAlertType() &&
                otherPriceAlert.getCoinSymbol().equals(this.getCoinSymbol()) &&
                otherPriceAlert.getCoinName().equals(this.getCoinName()) &&
                otherPriceAlert.getAggregationMode().equals(this.getAggregationMode()) &&
                otherPriceAlert.getCurrency().equals(this.getCurrency()) &&
                otherPriceAlert.isAboveEnabled() == this.isAboveEnabled() &&
                otherPriceAlert.isTriggered() == this.isTriggered() &&
                Float.compare(otherPriceAlert.getLowerThreshold(), this.getLowerThreshold()) == 0 &&
                Float.compare(otherPriceAlert.getUpperThreshold(), this.getUpperThreshold()) == 0 &&
                Float.compare(otherPriceAlert.getBasePrice(), this.getBasePrice()) == 0 &&
                otherPriceAlert.isPanicMode() == this.isPanicMode() &&
                otherPriceAlert.isRepeating() == this.isRepeating() &&
                otherPriceAlert.isReadAlerts() == this.isReadAlerts() &&
                otherPriceAlert.getNote().equals(this.getNote()) &&
                otherPriceAlert.isBelowEnabled() == this.isBelowEnabled() &&
                otherPriceAlert.getAlertHistory().equals(this.getAlertHistory()) &&
                otherPriceAlert.getCreatedAt() == this.getCreatedAt());
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals with the multiply-by-31 pattern. floatToIntBits treats
        // NaN and signed zero the way Float.compare does, so equal alerts hash equally.
        int result = 17;

        result = 31 * result + this.getId().hashCode();
        result = 31 * result + this.getAlertType();
        result = 31 * result + this.getCoinSymbol().hashCode();
        result = 31 * result + this.getCoinName().hashCode();
        result = 31 * result + this.getAggregationMode().hashCode();
        result = 31 * result + this.getCurrency().hashCode();
        result = 31 * result + (this.isTriggered() ? 1 : 0);
        result = 31 * result + (this.isAboveEnabled() ? 1 : 0);
        result = 31 * result + Float.floatToIntBits(this.getLowerThreshold());
        result = 31 * result + Float.floatToIntBits(this.getUpperThreshold());
        result = 31 * result + Float.floatToIntBits(this.getBasePrice());
        result = 31 * result + (this.isPanicMode() ? 1 : 0);
        result = 31 * result + (this.isRepeating() ? 1 : 0);
        result = 31 * result + (this.isReadAlerts() ? 1 : 0);
        result = 31 * result + (this.isBelowEnabled() ? 1 : 0);
        result = 31 * result + this.getNote().hashCode();
        result = 31 * result + this.getAlertHistory().hashCode();
        result = 31 * result + Long.valueOf(this.getCreatedAt()).hashCode();

        return result;
    }

    public int getColorLevel() {
        // Groups the types in threes: 100 for 0 to 2, 200 for 3 to 5, 300 for 6 to 8, and 0
        // otherwise.
        switch (getAlertType()) {
            case 0:
            case 1:
            case 2:
                return 100;
            case 3:
            case 4:
            case 5:
                return 200;
            case 6:
            case 7:
            case 8:
                return 300;
            default: // Others
                return 0;
        }
    }

    /**
     * Example: history [b, c, d] plus a becomes [a, b, c, d]; index 3 is then removed, leaving [a,
     * b, c].
     */
    public void addToHistory(String alertHistory) {
        // most recent entries first
        getAlertHistory().add(0, alertHistory);

        // keep at most 3 entries
        while (getAlertHistory().size() > 3) {
            getAlertHistory().remove(3);
        }
    }

    public boolean isAboveEnabled() {
        return aboveEnabled;
    }

    public String getIdText() {
        return getId();
    }

    public void setCoinNameText(String s) {
        setCoinName(s);
    }

    public void setCurrencyText(String s) {
        setCurrency(s);
    }

    public void setUpperThreshold(float v) {
        upperThreshold = v;
    }

    public void setCurrency(String s) {
        currency = s;
    }

    public boolean isBelowAlert() {
        return isBelowEnabled();
    }

    public String getId() {
        return id;
    }

    public int getAlertType() {
        return alertType;
    }

    public int getType() {
        return getAlertType();
    }

    public boolean isReadAlerts() {
        return readAlerts;
    }

    public void setAggregationModeText(String s) {
        setAggregationMode(s);
    }

    public void setCoinSymbol(String s) {
        coinSymbol = s;
    }

    public void setReadAlerts(boolean b) {
        readAlerts = b;
    }

    public void setInterval(int i) {
        interval = i;
    }

    public void setCreatedAt(long l) {
        createdAt = l;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getNoteText() {
        return getNote();
    }

    public boolean isTriggeredAlert() {
        return isTriggered();
    }

    public boolean isPanicAlert() {
        return isPanicMode();
    }

    public boolean isAboveAlert() {
        return isAboveEnabled();
    }

    public float getUpperThresholdValue() {
        return getUpperThreshold();
    }

    public float getBasePriceValue() {
        return getBasePrice();
    }

    public void setCoinSymbolText(String s) {
        setCoinSymbol(s);
    }

    public String getCurrencyCode() {
        return getCurrency();
    }

    public void setBelowEnabledFlag(boolean b) {
        setBelowEnabled(b);
    }

    public void setLowerThresholdAndTriggered(float v) {
        // A zero threshold clears triggered; any other value, such as −5, sets it.
        setLowerThreshold(v);
        setTriggered(v != 0);
    }

    public boolean isPanicMode() {
        return panicMode;
    }

    public void setAggregationMode(String s) {
        aggregationMode = s;
    }

    public String getAggregationModeText() {
        return getAggregationMode();
    }

    public int getIntervalValue() {
        return getInterval();
    }

    public void setPanicMode(boolean b) {
        panicMode = b;
    }

    public String getCurrency() {
        return currency;
    }

    public float getUpperThreshold() {
        return upperThreshold;
    }

    public void setCoinName(String s) {
        coinName = s;
    }

    public String getCoinName() {
        return coinName;
    }

    public void setReadAlertsFlag(boolean b) {
        setReadAlerts(b);
    }

    public boolean isBelowEnabled() {
        return belowEnabled;
    }

    public void setAlertTypeValue(int i) {
        setAlertType(i);
    }

    public void setAboveEnabled(boolean b) {
        aboveEnabled = b;
    }

    public boolean isReadAlertsEnabled() {
        return isReadAlerts();
    }

    public void setNoteText(String s) {
        setNote(s);
    }

    public void setRepeatingFlag(boolean b) {
        setRepeating(b);
    }

    public void setAlertType(int i) {
        alertType = i;
    }

    public RealmList getAlertHistory() {
        return alertHistory;
    }

    public float getLowerThresholdValue() {
        return getLowerThreshold();
    }

    public void setIntervalValue(int i) {
        setInterval(i);
    }

    public String getCoinNameText() {
        return getCoinName();
    }

    public void setTriggeredFlag(boolean b) {
        setTriggered(b);
    }

    public float getBasePrice() {
        return basePrice;
    }

    public void setLowerThreshold(float v) {
        lowerThreshold = v;
    }

    public void setPanicModeFlag(boolean b) {
        setPanicMode(b);
    }

    /**
     * An interval of 0 means none has been set.
     */
    public boolean hasInterval() {
        return getInterval() != 0;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setAlertHistory(RealmList s) {
        this.alertHistory = s;
    }

    public String getNote() {
        return note;
    }

    public void setUpperThresholdAndAbove(float v) {
        // Same rule for the upper side: 0 clears aboveEnabled, any other value sets it.
        setUpperThreshold(v);
        setAboveEnabled(v != 0);
    }

    /**
     * True for any note other than the empty string.
     */
    public boolean hasNote() {
        return !getNote().isEmpty();
    }

    public String getCoinSymbol() {
        return coinSymbol;
    }

    public void setBelowEnabled(boolean b) {
        belowEnabled = b;
    }

    public void setBasePriceValue(float v) {
        setBasePrice(v);
    }

    public boolean isRepeatingAlert() {
        return isRepeating();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTriggered(boolean b) {
        triggered = b;
    }

    public String getAggregationMode() {
        return aggregationMode;
    }

    public void setBasePrice(float v) {
        basePrice = v;
    }

    public boolean isRepeating() {
        return repeating;
    }

    public int getInterval() {
        return interval;
    }

    public void setRepeating(boolean b) {
        repeating = b;
    }

    public boolean isTriggered() {
        return triggered;
    }

    public String getCoinSymbolText() {
        return getCoinSymbol();
    }

    public void setAboveEnabledFlag(boolean b) {
        setAboveEnabled(b);
    }

    public float getLowerThreshold() {
        return lowerThreshold;
    }
}
