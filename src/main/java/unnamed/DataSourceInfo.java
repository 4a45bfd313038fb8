/*
 * Adds a source kind, a non-null config, a non-null item list and a ready flag to DataSource and
 * ItemSource.
 */
package unnamed;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface DataSourceInfo
	extends DataSource, ItemSource
{
	SourceKind getSource();

	@NotNull
	PortfolioScreenContract getConfig();

	@NotNull
	List<DataItem> getItems();

	boolean isReady();
}
