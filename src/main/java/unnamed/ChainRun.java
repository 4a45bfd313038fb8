/*
 * Walks a chain of LayoutWidget objects along one orientation and collects its measurements,
 * starting from the widget given to the constructor. Each step follows the current widget's end
 * anchor to a target widget, and moves on only when that widget's start anchor points back to the
 * current one. During the walk it relinks each widget's nextChainWidgets slot, and links
 * MATCH_CONSTRAINT widgets to each other through previousChainWidgets. It also sums sizes, margins
 * and weights, and records the first and last visible widgets. update() runs the walk once; the
 * counters only ever grow, so a second walk would count every widget twice.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

public class ChainRun {
    /**
     * First and last widgets that are not GONE. Their outer margins are taken off totalSize after
     * the walk.
     */
    protected LayoutWidget firstVisibleWidget;
    protected LayoutWidget lastWidget;
    protected LayoutWidget lastVisibleWidget;
    protected LayoutWidget alignedWidget;
    protected LayoutWidget firstMatchWidget;
    /**
     * The MATCH_CONSTRAINT widgets with default 0, 2 or 3 are chained from firstMatchWidget to
     * this one through previousChainWidgets.
     */
    protected LayoutWidget lastMatchWidget;
    /**
     * Created lazily, so it stays null when no flexible MATCH_CONSTRAINT widget is found.
     */
    protected ArrayList<LayoutWidget> flexibleWidgets;
    protected int passCount;
    protected int matchWidgetCount;
    int visibleCount;
    int totalSize;
    int totalMargins;
    boolean isSimple;
    protected boolean hasNegativeWeight;
    protected boolean hasPositiveWeight;
    protected boolean hasBothWeights;
    protected boolean hasDimensionRatio;
    protected float totalWeight = 0;
    protected LayoutWidget widget;
    private int orientation;
    private boolean alignHead;
    private boolean measured;

    public ChainRun(LayoutWidget widget, int orientation, boolean alignHead) {
        this.widget = widget;
        this.orientation = orientation;
        this.alignHead = alignHead;
    }

    private void computeChain() {
        // Anchor pair for this orientation: anchors[position] is the start side and
        // anchors[position + 1] is the end side, so orientation 1 uses indices 2 and 3.
        int position = orientation * 2;
        LayoutWidget current = widget;
        boolean valid = true;
        isSimple = true;
        LayoutWidget previous = widget;
        boolean done = false;
        while (!done) {
            passCount++;
            LayoutWidget next = null;
            // Clears both links before relinking, so links left over from an earlier chain cannot
            // survive on this widget.
            current.nextChainWidgets[orientation] = null;
            current.previousChainWidgets[orientation] = null;
            if (current.getVisibility() != View.GONE) {
                visibleCount++;
                LayoutWidget.DimensionBehaviour behaviour = current.getDimensionBehaviour(orientation);
                if (behaviour != LayoutWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                    // MATCH_CONSTRAINT widgets add only their margins, because their length is not
                    // fixed yet.
                    totalSize += current.getLength(orientation);
                }
                totalSize += current.anchors[position].getMargin();
                totalSize += current.anchors[position + 1].getMargin();
                totalMargins += current.anchors[position].getMargin();
                totalMargins += current.anchors[position + 1].getMargin();
                if (firstVisibleWidget == null) {
                    firstVisibleWidget = current;
                }
                lastVisibleWidget = current;

                if (current.dimensionBehaviours[orientation]
                        == LayoutWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                    if (current.matchConstraintDefaults[orientation] == 0
                            || current.matchConstraintDefaults[orientation] == 3
                            || current.matchConstraintDefaults[orientation] == 2) {
                        matchWidgetCount++;
                        float count = current.matchConstraintPercents[orientation];
                        // Only positive percents go into totalWeight, but a zero percent still
                        // sets hasPositiveWeight below.
                        if (count > 0) {
                            totalWeight += current.matchConstraintPercents[orientation];
                        }

                        if (isFlexibleMatch(current, orientation)) {
                            if (count < 0) {
                                hasNegativeWeight = true;
                            } else {
                                hasPositiveWeight = true;
                            }
                            if (flexibleWidgets == null) {
                                flexibleWidgets = new ArrayList<>();
                            }
                            flexibleWidgets.add(current);
                        }

                        if (firstMatchWidget == null) {
                            firstMatchWidget = current;
                        }
                        if (lastMatchWidget != null) {
                            lastMatchWidget.previousChainWidgets[orientation] = current;
                        }
                        lastMatchWidget = current;
                    }
                    // A MATCH_CONSTRAINT widget with an offset, a margin or a dimension ratio
                    // clears isSimple.
                    if (orientation == 0) {
                        if (current.horizontalOffset != 0) {
                            isSimple = false;
                        } else if (current.leftMargin != 0 || current.rightMargin != 0) {
                            isSimple = false;
                        }
                    } else {
                        if (current.verticalOffset != 0) {
                            isSimple = false;
                        } else if (current.topMargin != 0 || current.bottomMargin != 0) {
                            isSimple = false;
                        }
                    }
                    if (current.dimensionRatio != 0) {
                        isSimple = false;
                        hasDimensionRatio = true;
                    }
                }
            }

            // Skipped on the first pass, where previous and current are both the head widget.
            if (previous != current) {
                previous.nextChainWidgets[orientation] = current;
            }

            ConnectionAnchor target = current.anchors[position + 1].target;
            if (target != null) {
                LayoutWidget targetWidget = target.owner;
                ConnectionAnchor targetVal = targetWidget.anchors[position].target;
                // The link must run both ways: the target's start anchor has to point back at
                // current, or the chain ends here.
                if (targetVal != null && targetVal.owner == current) {
                    next = targetWidget;
                }
            }
            if (next == null) {
                // Keeps current as the tail, so lastWidget below is the final widget rather than
                // null.
                next = current;
                done = true;
            }

            previous = current;
            current = next;
        }
        if (firstVisibleWidget != null) {
            // Outer margins do not count toward the size. For example, visible widths 50 and 30
            // with margin 8 on every side give 112, minus 8 and 8, which is 96; totalMargins keeps
            // all 32.
            totalSize -= firstVisibleWidget.anchors[position].getMargin();
        }
        if (lastVisibleWidget != null) {
            totalSize -= lastVisibleWidget.anchors[position + 1].getMargin();
        }
        lastWidget = current;

        // Only a horizontal chain with alignHead set aligns on its tail; every other case uses the
        // head widget.
        if (orientation == 0 && alignHead) {
            alignedWidget = current;
        } else {
            alignedWidget = widget;
        }

        // Set only when both a positive-or-zero weight and a negative weight were seen.
        hasBothWeights = !hasPositiveWeight || !hasNegativeWeight ? false : valid;
    }

    /**
     * True for visible MATCH_CONSTRAINT widgets whose default is 0 or 3. Default 2 counts as a
     * match widget but is not flexible.
     */
    private static boolean isFlexibleMatch(LayoutWidget current, int orientation) {
        if (current.getVisibility() == View.GONE) {
            return false;
        }
        if (current.dimensionBehaviours[orientation]
                == LayoutWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
            int defaultVal = current.matchConstraintDefaults[orientation];
            if (defaultVal == 0 || defaultVal == 3) {
                return true;
            }
        }
        return false;
    }

    public void update() {
        // The walk adds to its counters, so this guard keeps repeated calls from counting the
        // chain again.
        if (!measured) {
            computeChain();
        }
        measured = true;
    }
}
