package unnamed;

public final class StringMessage extends bkg implements olg {
    static final StringMessage defaultInstance;
    private int bitField;
    private String text = "";

    static {
        StringMessage stringMessage = new StringMessage();
        defaultInstance = stringMessage;
        bkg.D(StringMessage.class, stringMessage);
    }

    private StringMessage() {
    }

    @Override
    protected final Object I(int methodId, Object obj, Object obj2) {
        // Shifting by one maps methodIds 1, 3, 4, 5 and 6 to indexes 0, 2, 3, 4 and 5; methodId 2
        // and every other id return null.
        int index = methodId - 1;
        if (index == 0) {
            return (byte) 1;
        }
        if (index == 2) {
            return bkg.A(defaultInstance, "", new Object[]{"", ""});
        }
        if (index == 3) {
            return new StringMessage();
        }
        if (index == 4) {
            return new StringMessageBuilder(null);
        }
        if (index != 5) {
            return null;
        }
        return defaultInstance;
    }
}
