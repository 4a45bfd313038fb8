package unnamed;

import java.util.List;

class StringListTypeToken extends GenericTypeToken<List<String>> {}
