/*
 * Reads UPC-A barcodes by handing every decode to a k52 delegate and converting its result. k
 * passes straight through, while a, b and l each run the delegate's result through
 * stripLeadingZero. The text must start with '0', which is removed, and the result is rebuilt with
 * the delegate's e() value and the UPC_A format. Any other first digit raises b03.a().
 */
package unnamed;

import java.util.Map;

public final class UpcAReader extends r39 {
    private final r39 delegate = new k52();

    // A UPC-A code is an EAN-13 code with a leading zero; drop it.
    private static le7 stripLeadingZero(le7 result) throws b03 {
        // Example: delegate text "0123456789012" becomes "123456789012", while text starting with
        // "5" throws.
        String text = result.f();
        if (text.charAt(0) != '0') {
            throw b03.a();
        }
        return new le7(text.substring(1), null, result.e(), s10.UPC_A);
    }

    @Override
    s10 p() {
        return s10.UPC_A;
    }

    @Override
    protected int k(r60 row, int[] startRange, StringBuilder sb) throws ly5 {
        return this.delegate.k(row, startRange, sb);
    }

    @Override
    public le7 l(int rowNumber, r60 row, int[] startRange, Map<sh1, ?> map) throws ly5, b03, sl0 {
        return stripLeadingZero(this.delegate.l(rowNumber, row, startRange, map));
    }

    @Override
    public le7 a(j60 image, Map<sh1, ?> map) throws ly5, b03 {
        return stripLeadingZero(this.delegate.a(image, map));
    }

    @Override
    public le7 b(int rowNumber, r60 row, Map<sh1, ?> map) throws ly5, b03, sl0 {
        return stripLeadingZero(this.delegate.b(rowNumber, row, map));
    }
}
