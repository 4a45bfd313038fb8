/*
 * Searches a rectangle of a BitMatrix for a run of set pixels framed by unset runs, with all three
 * runs close to moduleSize, both along a row and down the column through that run's center. find
 * scans rows outward from the middle and tests each row triple with foundPatternCross. Triples
 * that pass go to handlePossibleCenter, which confirms them with crossCheckVertical and then
 * either merges them into a stored candidate or records a new one. The first merge ends the
 * search; otherwise the first stored candidate is returned.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

final class FinderPatternFinder {

  private final BitMatrix bitMatrix;
  private final List<FinderPattern> possibleCenters;
  private final int minX;
  private final int minY;
  private final int searchWidth;
  private final int searchHeight;

  private final float moduleSize;
  /**
   * Scratch counts used by crossCheckVertical. They are kept apart from find's local array so the
   * vertical check never overwrites the row counts being scanned.
   */
  private final int[] stateCount;
  private final ResultPointCallback resultCallback;

  FinderPatternFinder(BitMatrix image,
    int startX,
    int startY,
    int width,
    int height,
    float moduleSize,
    ResultPointCallback resultPointCallback) {
    this.bitMatrix = image;
    this.possibleCenters = new ArrayList<>(5);
    this.minX = startX;
    this.minY = startY;
    this.searchWidth = width;
    this.searchHeight = height;
    this.moduleSize = moduleSize;
    this.stateCount = new int[3];
    this.resultCallback = resultPointCallback;
  }

  private static float centerFromEnd(int[] stateCount, int end) {
    // end lies just past the trailing unset run, so subtracting that run and half the set run
    // gives the set run's middle: counts {3,4,3} ending at 20 give 20-3-2 = 15.
    return (float) (end - stateCount[2]) - stateCount[1] / 2.0f;
  }

  private float crossCheckVertical(int startI, int centerJ, int maxCount,
    int originalStateCountTotal) {
    BitMatrix image = this.bitMatrix;
    int maxI = image.getHeight();
    int[] stateCount = this.stateCount;
    stateCount[0] = 0;
    stateCount[1] = 0;
    stateCount[2] = 0;

    // Walk upwards through the set center run
    int i = startI;
    // The set run touching row 0 returns NaN because its top edge is unseen. Unset runs cut short
    // by either edge are accepted.
    while (i >= 0 && image.get(centerJ, i) && stateCount[1] <= maxCount) {
      ++stateCount[1];
      --i;
    }
    if (i < 0 || stateCount[1] > maxCount) {
      return Float.NaN;
    }
    while (i >= 0 && !image.get(centerJ, i) && stateCount[0] <= maxCount) {
      ++stateCount[0];
      --i;
    }
    if (stateCount[0] > maxCount) {
      return Float.NaN;
    }

    // Now walk downwards from the center
    i = startI + 1;
    while (i < maxI && image.get(centerJ, i) && stateCount[1] <= maxCount) {
      ++stateCount[1];
      ++i;
    }
    if (i == maxI || stateCount[1] > maxCount) {
      return Float.NaN;
    }
    while (i < maxI && !image.get(centerJ, i) && stateCount[2] <= maxCount) {
      ++stateCount[2];
      ++i;
    }
    if (stateCount[2] > maxCount) {
      return Float.NaN;
    }

    int sumVertical = stateCount[0] + stateCount[1] + stateCount[2];
    // The vertical total must differ from the row total by under 40%: for a row total of 10,
    // totals from 7 to 13 pass, while 6 and 14 fail.
    if (5 * Math.abs(sumVertical - originalStateCountTotal) >= 2 * originalStateCountTotal) {
      return Float.NaN;
    }
    return this.foundPatternCross(stateCount) ? centerFromEnd(stateCount, i) : Float.NaN;
  }

  private boolean foundPatternCross(int[] stateCount) {
    float maxVariance = this.moduleSize / 2.0f;

    for (int i = 0; i < 3; ++i) {
      // Each run must lie strictly within half a module of moduleSize: with moduleSize 4, only
      // counts 3, 4 and 5 pass.
      if (Math.abs(this.moduleSize - stateCount[i]) >= maxVariance) {
        return false;
      }
    }

    return true;
  }

  private FinderPattern handlePossibleCenter(int[] stateCount, int i, int j) {
    int stateCountTotal = stateCount[0] + stateCount[1] + stateCount[2];
    float centerJ = centerFromEnd(stateCount, j);
    float centerI = this.crossCheckVertical(i, (int) centerJ, 2 * stateCount[1], stateCountTotal);
    if (!Float.isNaN(centerI)) {
      float estimatedModuleSize = (float) (stateCount[0] + stateCount[1] + stateCount[2]) / 3.0f;
      for (FinderPattern center : this.possibleCenters) {
        if (center.matchesEstimate(estimatedModuleSize, centerI, centerJ)) {
          // A point near an existing candidate returns the combined estimate, and find returns
          // that at once. A new point is stored, reported to any callback, and null is returned so
          // scanning continues.
          return center.combineEstimate(centerI, centerJ, estimatedModuleSize);
        }
      }

      FinderPattern point = new FinderPattern(centerJ, centerI, estimatedModuleSize);
      this.possibleCenters.add(point);
      ResultPointCallback callback = this.resultCallback;
      if (callback != null) {
        callback.onPossibleCenter(point);
      }
    }
    return null;
  }

  FinderPattern find() throws NotFoundException {
    int startX = this.minX;
    int startY = this.minY;
    int height = this.searchHeight;
    int maxJ = startX + this.searchWidth;
    int middleI = startY + height / 2;
    int[] stateCount = new int[3];

    for (int iGen = 0; iGen < height; ++iGen) {
      // Search rows from the middle outwards, alternating below and above
      int i = middleI + ((iGen & 1) == 0 ? (iGen + 1) / 2 : -((iGen + 1) / 2));
      stateCount[0] = 0;
      stateCount[1] = 0;
      stateCount[2] = 0;

      // Skip pixels that are not set at the start of the row
      int j = startX;
      while (j < maxJ && !this.bitMatrix.get(j, i)) {
        ++j;
      }

      // countID tracks which run is growing: 1 is the set run and 2 the trailing unset run.
      // stateCount[0] is 0 until the first shift, so the row's first triple never passes.
      int countID = 0;
      while (j < maxJ) {
        if (this.bitMatrix.get(j, i)) {
          if (countID == 1) {
            ++stateCount[1];
          } else if (countID == 2) {
            if (foundPatternCross(stateCount)) {
              FinderPattern confirmed = this.handlePossibleCenter(stateCount, i, j);
              if (confirmed != null) {
                return confirmed;
              }
            }
            // The trailing unset run becomes the leading one and this pixel starts a new set run,
            // so consecutive triples overlap.
            stateCount[0] = stateCount[2];
            stateCount[1] = 1;
            stateCount[2] = 0;
            countID = 1;
          } else {
            ++countID;
            ++stateCount[countID];
          }
        } else {
          if (countID == 1) {
            ++countID;
          }
          ++stateCount[countID];
        }
        ++j;
      }

      if (foundPatternCross(stateCount)) {
        FinderPattern confirmed = this.handlePossibleCenter(stateCount, i, maxJ);
        if (confirmed != null) {
          return confirmed;
        }
      }
    }

    if (this.possibleCenters.isEmpty()) {
      throw NotFoundException.getNotFoundInstance();
    }
    return this.possibleCenters.get(0);
  }
}
