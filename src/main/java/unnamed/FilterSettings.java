/*
 * Stores one named coin-list filter as a Realm object and applies it to lists of coins. Seven
 * flags each gate either an inclusive range or, for exchanges, a set of allowed symbols. names and
 * exchangeNames are string lists, and exchangeSymbols is derived from exchangeNames by
 * refreshMatchedNames. The public setters named after price, volume, cap and the hour, day and
 * week changes each open a Realm write transaction and call a private apply method, which calls a
 * plain setter; the plain setters write fields directly. Each public low/high pair reaches one
 * field through differently named helpers, e.g. setVolumeLow → applyMinCount → setMinCount →
 * minMarketCap, read back by getVolumeLow → getMinCountRaw.
 */
package unnamed;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import java.util.ArrayList;
import java.util.List;

public class FilterSettings extends RealmObject
{
private String name;
/**
 * priceFilterEnabled is read by isFavorite, volumeFilterEnabled by isCapFilterEnabled and
 * marketCapFilterEnabled by isUnread. The hour, day, week and exchange flags are read by isRecent,
 * isStarred, isRatedOnly and isSubscribed.
 */
boolean priceFilterEnabled;
boolean volumeFilterEnabled;
boolean marketCapFilterEnabled;
boolean hourChangeFilterEnabled;
boolean dayChangeFilterEnabled;
boolean weekChangeFilterEnabled;
boolean exchangeFilterEnabled;
/**
 * Selected names; addNameToSets adds a name only if it is absent, and removeName drops it from
 * both lists.
 */
RealmList<String> names;
/**
 * Exchange names whose markets feed exchangeSymbols; filled by addNameToSets when alsoExchange is
 * set, or by updateExchangeName.
 */
RealmList<String> exchangeNames;
double minPrice;
double maxPrice;
double minVolume;
double maxVolume;
double minMarketCap;
double maxMarketCap;
double minHourChange;
double maxHourChange;
double minDayChange;
double maxDayChange;
double minWeekChange;
double maxWeekChange;
/**
 * Search text; it must stay non-null, because filterItems and isFilterActive call methods on it.
 */
String query;
/**
 * When true, isFilterActive reports false; filterItems never reads it.
 */
boolean hidden;
/**
 * Base-currency symbols of the pairs on the exchanges in exchangeNames, rebuilt by
 * refreshMatchedNames.
 */
RealmList<String> exchangeSymbols;

public FilterSettings()
{
// The defaults are permissive and all flags start off. Price, volume and cap bounds run from 0 to
// Double.MAX_VALUE, so turning on one of those flags alone drops only coins whose value is
// negative.
this.setName("");
this.query = "";
this.hidden = false;
this.setFavorite(false);
this.setMinScore(0.0D);
this.setMaxScore(Double.MAX_VALUE);
this.setUnread(false);
this.setMinDuration(0.0D);
this.setMaxDuration(Double.MAX_VALUE);
this.setRecent(false);
this.setMinCount(0.0D);
this.setMaxCount(Double.MAX_VALUE);
this.setRecentFlag(false);
// Mixed in with flag resets, these calls set minHourChange, maxHourChange, minDayChange,
// maxDayChange, minWeekChange and maxWeekChange. Each low becomes -Double.MAX_VALUE and each high
// becomes Double.MAX_VALUE.
this.setMinYear(-1.7976931348623157e308D);
this.setMinVotes(Double.MAX_VALUE);
this.setStarred(false);
this.setMaxRating(-1.7976931348623157e308D);
this.setMinRating(Double.MAX_VALUE);
this.setRatedOnly(false);
this.setMaxVotes(-1.7976931348623157e308D);
this.setMaxYear(Double.MAX_VALUE);
this.setSubscribed(false);
// Fresh empty lists, so the list getters return non-null lists on a new object.
this.setNameSet(new RealmList<>());
this.setExchangeNames(new RealmList<>());
this.exchangeSymbols = new RealmList<String>();
}

/**
 * Empties all three lists, including the derived exchangeSymbols. The exchange check in
 * filterItems then lets every coin through.
 */
private void clearAllNames(Realm realm)
{
this.getNames().clear();
this.getExchangeNames().clear();
this.exchangeSymbols.clear();
}

/**
 * Removes one occurrence from names and from exchangeNames; exchangeSymbols stays as it is until
 * refreshMatchedNames runs.
 */
private void removeName(String name, Realm realm)
{
this.getNames().remove(name);
this.getExchangeNames().remove(name);
}

private void addExchangeName(String exchangeName, Realm realm)
{
this.getExchangeNames().add(exchangeName);
}

private void removeExchangeName(String exchangeName, Realm realm)
{
this.getExchangeNames().remove(exchangeName);
}

/**
 * Each private apply method is the body of a transaction opened by a public setter, e.g.
 * setHourChangeFilterEnabled → applyRecent → setRecentFlag → hourChangeFilterEnabled.
 */
private void applyRecent(boolean enabled, Realm realm)
{
this.setRecentFlag(enabled);
}

private void applyStarred(boolean enabled, Realm realm)
{
this.setStarred(enabled);
}

private void applySubscribed(boolean enabled, Realm realm)
{
this.setRatedOnly(enabled);
}

private void applyFavorite(boolean enabled, Realm realm)
{
this.setUnread(enabled);
}

private void applyRatedOnly(boolean enabled, Realm realm)
{
this.setSubscribed(enabled);
}

private void applyHidden(boolean enabled, Realm realm)
{
this.setFavorite(enabled);
}

private void applyUnread(boolean enabled, Realm realm)
{
this.setRecent(enabled);
}

/**
 * Range helpers follow the same pattern: setDayChangeHigh → applyMinRating → setMinRating →
 * maxDayChange.
 */
private void applyMinRating(double value, Realm realm)
{
this.setMinRating(value);
}

private void applyMinVotes(double value, Realm realm)
{
this.setMinVotes(value);
}

private void applyMaxYear(double value, Realm realm)
{
this.setMaxYear(value);
}

private void applyMaxDuration(double value, Realm realm)
{
this.setMaxDuration(value);
}

private void applyMaxScore(double value, Realm realm)
{
this.setMaxScore(value);
}

private void applyMaxCount(double value, Realm realm)
{
this.setMaxCount(value);
}

private void applyMaxRating(double value, Realm realm)
{
this.setMaxRating(value);
}

private void applyMinYear(double value, Realm realm)
{
this.setMinYear(value);
}

private void applyMaxVotes(double value, Realm realm)
{
this.setMaxVotes(value);
}

private void applyMinDuration(double value, Realm realm)
{
this.setMinDuration(value);
}

private void applyMinScore(double value, Realm realm)
{
this.setMinScore(value);
}

private void applyMinCount(double value, Realm realm)
{
this.setMinCount(value);
}

/**
 * Adds the name to names and, when alsoExchange is true, to exchangeNames, each time only if it is
 * absent. For example, adding "x" twice with alsoExchange leaves exactly one "x" in each list.
 */
private void addNameToSets(String name, boolean alsoExchange, Realm realm)
{
boolean contained = this.getNames().contains(name);
if ( !contained )
{
this.getNames().add(name);
}
if ( alsoExchange && !(contained = this.getExchangeNames().contains(name)) )
{
this.getExchangeNames().add(name);
}
}

public boolean isStarred()
{
return this.dayChangeFilterEnabled;
}

public void setMinCount(double value)
{
this.minMarketCap = value;
}

public void setMaxDuration(double value)
{
this.maxVolume = value;
}

public boolean isFavorite()
{
return this.priceFilterEnabled;
}

public void setMaxRating(double value)
{
this.minDayChange = value;
}

public void setMinDuration(double value)
{
this.minVolume = value;
}

public double getMinVotes()
{
return this.minWeekChange;
}

public double getMaxScore()
{
return this.maxVolume;
}

public void setNameSet(RealmList list)
{
this.names = list;
}

public void setFavorite(boolean enabled)
{
this.priceFilterEnabled = enabled;
}

public RealmList getExchangeNames()
{
return this.exchangeNames;
}

public double getMinRating()
{
return this.maxDayChange;
}

public void addNameFiltered(final String name, final boolean alsoExchange)
{
// Opens its own write transaction, so Realm rejects a call made while a transaction is already
// open on this Realm.
this.getRealm().executeTransaction(new Realm.Transaction()
{

public void execute(Realm realm)
{
FilterSettings.this.addNameToSets(name, alsoExchange, realm);
}
});
}

/**
 * Rebuilds exchangeSymbols from scratch. For each exchange name, the first CoinMarket with that
 * exchangeName gives the symbol of each pair's base currency, added once each; an exchange with no
 * CoinMarket adds nothing.
 */
public void refreshMatchedNames()
{
// Outside a transaction, the method reruns itself inside one. The rerun finds isInTransaction true
// and falls through, so no nested transaction is opened, and a caller already in a transaction can
// call it directly.
if ( !this.getRealm().isInTransaction() )
{
this.getRealm().executeTransaction(new Realm.Transaction()
{

public void execute(Realm realm)
{
FilterSettings.this.refreshMatchedNames();
}
});
return;
}
this.exchangeSymbols.clear();
for ( String exchangeName : (RealmList<String>)this.getExchangeNames() )
{
CoinMarket coinMarket = (CoinMarket)this.getRealm().where(CoinMarket.class).equalTo("exchangeName", exchangeName).findFirst();
if ( coinMarket == null ) continue;
for ( ExchangeMarket exchangeMarket : coinMarket.getPairs() )
{
String symbol = CurrencyUtils.extractSymbol(exchangeMarket.getBaseCurrency());
if ( this.exchangeSymbols.contains(symbol) ) continue;
this.exchangeSymbols.add(symbol);
}
}
}

/**
 * Returns a new list and leaves the input untouched. The order is exact name matches, then exact
 * symbol matches, then the remaining coins that pass, each group in input order.
 */
public List<CoinInfo> filterItems(List<CoinInfo> list)
{
String currency = ChainUiUtils.getDisplayCurrency();
String secondaryCurrency = Prefs.getCurrency();
String lowerQuery = this.query.toLowerCase();
ArrayList nameMatches = new ArrayList();
ArrayList symbolMatches = new ArrayList();
ArrayList filtered = new ArrayList();
for ( CoinInfo coinInfo : list )
{
double value;
// Exact matches skip the range and exchange checks; e.g. query "bitcoin" puts a coin named
// "Bitcoin" here whatever the active ranges say.
if ( !this.query.isEmpty() && coinInfo.getName().equalsIgnoreCase(this.query) )
{
nameMatches.add(coinInfo);
continue;
}
// A symbol match counts only below rank 1500. A rank-2000 coin whose symbol equals the query falls
// through to the substring test, passes it, and then faces the range checks.
if ( !this.query.isEmpty() && coinInfo.getRank() < 1500 && coinInfo.getSymbol().equalsIgnoreCase(this.query) )
{
symbolMatches.add(coinInfo);
continue;
}
// With a query set, the other coins must contain it in their name or symbol, ignoring case.
if ( !lowerQuery.isEmpty() )
{
String lowerSymbol = coinInfo.getSymbol().toLowerCase();
if ( !coinInfo.getName().toLowerCase().contains(lowerQuery) && !lowerSymbol.contains(lowerQuery) ) continue;
}
// Each range is inclusive at both ends. Price is gated by priceFilterEnabled, market cap by
// volumeFilterEnabled, volume by marketCapFilterEnabled (the flags and ranges that the coin list's
// cap and volume sections set), and the hour, day and week changes by their own flags.
if ( this.hasActiveFilters() )
{
if ( this.isFavorite() && ((value = coinInfo.getPrice(currency, secondaryCurrency)) < this.getMinScore() || value > this.getMaxRatingRaw()) ) continue;
if ( this.isUnread() && ((value = coinInfo.getVolume(currency, secondaryCurrency)) < this.getMinCountRaw() || value > this.getMaxCount2()) ) continue;
if ( this.isCapFilterEnabled() && ((value = coinInfo.getMarketCap(currency, secondaryCurrency)) < this.getMinDuration() || value > this.getMaxScore()) ) continue;
if ( this.isRecent() && ((value = coinInfo.getChange1h()) < this.getMinCount() || value > this.getMaxRating()) ) continue;
if ( this.isStarred() && ((value = coinInfo.getChange24h()) < this.getMinRatingFiltered() || value > this.getMinRating()) ) continue;
if ( this.isRatedOnly() && ((value = coinInfo.getChange7d()) < this.getMinVotes() || value > this.getMaxVotesRaw()) ) continue;
// An empty exchangeSymbols turns this check off even when the flag is on; symbols are compared
// case-sensitively.
if ( this.isSubscribed() && !this.exchangeSymbols.isEmpty() && !this.exchangeSymbols.contains(coinInfo.getSymbol()) ) continue;
}
filtered.add(coinInfo);
}
list = new ArrayList();
list.addAll(nameMatches);
list.addAll(symbolMatches);
list.addAll(filtered);
return list;
}

public void removeNameFiltered(final String name)
{
this.getRealm().executeTransaction(new Realm.Transaction()
{

public void execute(Realm realm)
{
FilterSettings.this.removeName(name, realm);
}
});
}

public void setMinScore(double value)
{
this.minPrice = value;
}

public double getMinScore()
{
return this.minPrice;
}

public void clearAllNamesFiltered()
{
this.getRealm().executeTransaction(new Realm.Transaction()
{

public void execute(Realm realm)
{
FilterSettings.this.clearAllNames(realm);
}
});
}

/**
 * This is a direct write, so a managed object needs an open write transaction around the call.
 */
public void setHidden(boolean hidden)
{
this.hidden = hidden;
}

public void setMinRating(double value)
{
this.maxDayChange = value;
}

public void setMaxScore(double value)
{
this.maxPrice = value;
}

public boolean containsName(String name)
{
return this.getNames().contains(name);
}

/**
 * Adds or removes exchangeName as add says, and opens a transaction only when the list would
 * change. exchangeSymbols is not rebuilt here.
 */
public void updateExchangeName(final String exchangeName, boolean add)
{
if ( add )
{
if ( this.getExchangeNames().contains(exchangeName) ) return;
this.getRealm().executeTransaction(new Realm.Transaction()
{

public void execute(Realm realm)
{
FilterSettings.this.addExchangeName(exchangeName, realm);
}
});
return;
}
if ( !this.getExchangeNames().contains(exchangeName) ) return;
this.getRealm().executeTransaction(new Realm.Transaction()
{

public void execute(Realm realm)
{
FilterSettings.this.removeExchangeName(exchangeName, realm);
}
});
}

public void setName(String name)
{
this.name = name;
}

public boolean isRatedOnly()
{
return this.weekChangeFilterEnabled;
}

public RealmList<String> getNameSet()
{
return this.getNames();
}

/**
 * Like the other public flag and range setters, this opens its own write transaction. Its chain
 * ends in hourChangeFilterEnabled, which isHourChangeFilterEnabled reads back.
 */
public void setHourChangeFilterEnabled(final boolean enabled)
{
this.getRealm().executeTransaction(new Realm.Transaction()
{

public void execute(Realm realm)
{
FilterSettings.this.applyRecent(enabled, realm);
}
});
}

public boolean isSubscribed()
{
return this.exchangeFilterEnabled;
}

public double getDayChangeHigh()
{
return this.getMinRating();
}

public void setDayChangeFilterEnabled(final boolean enabled)
{
this.getRealm().executeTransaction(new Realm.Transaction()
{

public void execute(Realm realm)
{
FilterSettings.this.applyStarred(enabled, realm);
}
});
}

public String getName()
{
return this.name;
}

public double getHourChangeHigh()
{
return this.getMaxRating();
}

public void setWeekChangeFilterEnabled(final boolean enabled)
{
this.getRealm().executeTransaction(new Realm.Transaction()
{

public void execute(Realm realm)
{
FilterSettings.this.applySubscribed(enabled, realm);
}
});
}

public double getWeekChangeHigh()
{
return this.getMaxVotesRaw();
}

public void setCapFilterEnabled(final boolean enabled)
{
this.getRealm().executeTransaction(new Realm.Transaction()
{

public void execute(Realm realm)
{
FilterSettings.this.applyFavorite(enabled, realm);
}
});
}

public double getCapHigh()
{
return this.getMaxScore();
}

public void setExchangeFilterEnabled(final boolean enabled)
{
this.getRealm().executeTransaction(new Realm.Transaction()
{

public void execute(Realm realm)
{
FilterSettings.this.applyRatedOnly(enabled, realm);
}
});
}

public double getMinCount()
{
return this.minHourChange;
}

public double getMinDuration()
{
return this.minVolume;
}

public double getPriceHigh()
{
return this.getMaxRatingRaw();
}

public void setPriceFilterEnabled(final boolean enabled)
{
this.getRealm().executeTransaction(new Realm.Transaction()
{

public void execute(Realm realm)
{
FilterSettings.this.applyHidden(enabled, realm);
}
});
}

public double getVolumeHigh()
{
return this.getMaxCount2();
}

public void setVolumeFilterEnabled(final boolean enabled)
{
this.getRealm().executeTransaction(new Realm.Transaction()
{

public void execute(Realm realm)
{
FilterSettings.this.applyUnread(enabled, realm);
}
});
}

public double getDayChangeLow()
{
return this.getMinRatingFiltered();
}

/**
 * Writes minDayChange (the 1d low) through setMaxRating.
 */
public void setDayChangeLow(final double value)
{
this.getRealm().executeTransaction(new Realm.Transaction()
{

public void execute(Realm realm)
{
FilterSettings.this.applyMaxRating(value, realm);
}
});
}

public double getMinRatingFiltered()
{
return this.minDayChange;
}

public void setMaxCount(double value)
{
this.maxMarketCap = value;
}

public double getMaxCount2()
{
return this.maxMarketCap;
}

public double getHourChangeLow()
{
return this.getMinCount();
}

/**
 * Ends in maxHourChange via applyMinVotes and setMinVotes; getHourChangeHigh reads it back through
 * getMaxRating.
 */
public void setHourChangeHigh(final double value)
{
this.getRealm().executeTransaction(new Realm.Transaction()
{

public void execute(Realm realm)
{
FilterSettings.this.applyMinVotes(value, realm);
}
});
}

public double getMinCountRaw()
{
return this.minMarketCap;
}

public double getWeekChangeLow()
{
return this.getMinVotes();
}

/**
 * Ends in maxWeekChange via applyMaxYear and setMaxYear; getWeekChangeHigh reads it back through
 * getMaxVotesRaw.
 */
public void setWeekChangeHigh(final double value)
{
this.getRealm().executeTransaction(new Realm.Transaction()
{

public void execute(Realm realm)
{
FilterSettings.this.applyMaxYear(value, realm);
}
});
}

public void setRatedOnly(boolean enabled)
{
this.weekChangeFilterEnabled = enabled;
}

public void setRecent(boolean enabled)
{
this.marketCapFilterEnabled = enabled;
}

public double getCapLow()
{
return this.getMinDuration();
}

/**
 * Stores the market-cap upper bound in maxVolume via applyMaxDuration; getCapHigh and filterItems
 * read it through getMaxScore.
 */
public void setCapHigh(final double value)
{
this.getRealm().executeTransaction(new Realm.Transaction()
{

public void execute(Realm realm)
{
FilterSettings.this.applyMaxDuration(value, realm);
}
});
}

public void setUnread(boolean enabled)
{
this.volumeFilterEnabled = enabled;
}

public double getPriceLow()
{
return this.getMinScore();
}

/**
 * Ends in maxPrice via applyMaxScore; getPriceHigh reads it back through getMaxRatingRaw.
 */
public void setPriceHigh(final double value)
{
this.getRealm().executeTransaction(new Realm.Transaction()
{

public void execute(Realm realm)
{
FilterSettings.this.applyMaxScore(value, realm);
}
});
}

public double getMaxVotesRaw()
{
return this.maxWeekChange;
}

public double getVolumeLow()
{
return this.getMinCountRaw();
}

/**
 * Stores the volume upper bound in maxMarketCap via applyMaxCount; getVolumeHigh and filterItems
 * read it through getMaxCount2.
 */
public void setVolumeHigh(final double value)
{
this.getRealm().executeTransaction(new Realm.Transaction()
{

public void execute(Realm realm)
{
FilterSettings.this.applyMaxCount(value, realm);
}
});
}

public RealmList getNames()
{
return this.names;
}

public String getNameValue()
{
return this.getName();
}

/**
 * Writes maxDayChange (the 1d high) through setMinRating.
 */
public void setDayChangeHigh(final double value)
{
this.getRealm().executeTransaction(new Realm.Transaction()
{

public void execute(Realm realm)
{
FilterSettings.this.applyMinRating(value, realm);
}
});
}

public void setMinYear(double value)
{
this.minHourChange = value;
}

public void setRecentFlag(boolean enabled)
{
this.hourChangeFilterEnabled = enabled;
}

public void setMinVotes(double value)
{
this.maxHourChange = value;
}

public boolean isHourChangeFilterEnabled()
{
return this.isRecent();
}

/**
 * Ends in minHourChange via applyMinYear; getHourChangeLow reads it back through getMinCount.
 */
public void setHourChangeLow(final double value)
{
this.getRealm().executeTransaction(new Realm.Transaction()
{

public void execute(Realm realm)
{
FilterSettings.this.applyMinYear(value, realm);
}
});
}

public void setMaxVotes(double value)
{
this.minWeekChange = value;
}

public boolean isDayChangeFilterEnabled()
{
return this.isStarred();
}

/**
 * Ends in minWeekChange via applyMaxVotes; getWeekChangeLow reads it back through getMinVotes.
 */
public void setWeekChangeLow(final double value)
{
this.getRealm().executeTransaction(new Realm.Transaction()
{

public void execute(Realm realm)
{
FilterSettings.this.applyMaxVotes(value, realm);
}
});
}

public boolean isWeekChangeFilterEnabled()
{
return this.isRatedOnly();
}

/**
 * Stores the market-cap lower bound in minVolume via applyMinDuration; getCapLow reads it through
 * getMinDuration.
 */
public void setCapLow(final double value)
{
this.getRealm().executeTransaction(new Realm.Transaction()
{

public void execute(Realm realm)
{
FilterSettings.this.applyMinDuration(value, realm);
}
});
}

/**
 * Reads marketCapFilterEnabled, the flag that setVolumeFilterEnabled writes and that gates the
 * volume range in filterItems.
 */
public boolean isUnread()
{
return this.marketCapFilterEnabled;
}

/**
 * True when any of the seven flags is set. Ranges left at their defaults still count, so a flag
 * alone turns filtering on.
 */
public boolean hasActiveFilters()
{
return this.isFavorite() || this.isCapFilterEnabled() || this.isUnread() || this.isRecent() || this.isStarred() || this.isRatedOnly() || this.isSubscribed();
}

/**
 * Ends in minPrice via applyMinScore. Bounds are not checked against each other: with low 10 and
 * high 5 every price is below 10 or above 5, so filterItems drops every coin while the flag is on.
 */
public void setPriceLow(final double value)
{
this.getRealm().executeTransaction(new Realm.Transaction()
{

public void execute(Realm realm)
{
FilterSettings.this.applyMinScore(value, realm);
}
});
}

public void setMaxYear(double value)
{
this.maxWeekChange = value;
}

public void setExchangeNames(RealmList list)
{
this.exchangeNames = list;
}

public boolean isExchangeFilterEnabled()
{
return this.isSubscribed();
}

/**
 * Stores the volume lower bound in minMarketCap via applyMinCount; getVolumeLow reads it through
 * getMinCountRaw.
 */
public void setVolumeLow(final double value)
{
this.getRealm().executeTransaction(new Realm.Transaction()
{

public void execute(Realm realm)
{
FilterSettings.this.applyMinCount(value, realm);
}
});
}

public boolean isRecent()
{
return this.hourChangeFilterEnabled;
}

public void setStarred(boolean enabled)
{
this.dayChangeFilterEnabled = enabled;
}

public boolean isSubscribedValue()
{
return this.isSubscribed();
}

public void setNameValue(String name)
{
this.setName(name);
}

public double getMaxRating()
{
return this.maxHourChange;
}

public boolean isPriceFilterEnabled()
{
return this.isFavorite();
}

/**
 * This is a direct write; a null query makes filterItems and isFilterActive throw
 * NullPointerException.
 */
public void setQuery(String query)
{
this.query = query;
}

public double getMaxRatingRaw()
{
return this.maxPrice;
}

public boolean isVolumeFilterEnabled()
{
return this.isUnread();
}

public boolean containsExchangeName(String exchangeName)
{
return this.getExchangeNames().contains(exchangeName);
}

/**
 * Reads volumeFilterEnabled, which setCapFilterEnabled writes through applyFavorite and setUnread.
 */
public boolean isCapFilterEnabled()
{
return this.volumeFilterEnabled;
}

/**
 * hidden overrides everything; otherwise a non-empty query or any set flag makes this true.
 */
public boolean isFilterActive()
{
return !this.hidden && (!this.query.isEmpty() || this.hasActiveFilters());
}

public void setSubscribed(boolean enabled)
{
this.exchangeFilterEnabled = enabled;
}

/**
 * Same defaults as the no-argument constructor, with the given name.
 */
public FilterSettings(String name)
{
this();
this.setName(name);
}
}
