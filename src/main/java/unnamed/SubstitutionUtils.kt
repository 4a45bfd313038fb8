/*
 * Extension functions on ln0 that forward scope lookups to wk5.a and wk5.b.
 */
package unnamed

fun ln0.getMemberScope(
    typeSubstitution: w09,
    kotlinTypeRefiner: ql4
): af5 = wk5.a(this, typeSubstitution, kotlinTypeRefiner)
fun ln0.getUnsubstitutedMemberScope(kotlinTypeRefiner: ql4): af5 = wk5.b(this, kotlinTypeRefiner)
