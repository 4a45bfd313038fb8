/*
 * Wraps the receiver and annotationsOwner together in a ro4, returned typed as dk.
 */
package unnamed

fun yo4.createAnnotations(annotationsOwner: na4): dk =
    ro4(this, annotationsOwner)
