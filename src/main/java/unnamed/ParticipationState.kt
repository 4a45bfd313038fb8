/*
 * The steps of taking part in a giveaway: its page (Participate), subscribing to the plan it is
 * for (Subscribe), giving an e-mail address (EmailAddress), and taking part (Done). override is
 * the step a finished step leads to, fallback the step Back returns to; from tells the step an
 * item is at: Done once the device entered it.
 */
package unnamed

enum class ParticipationState {
    EmailAddress,
    Participate,
    Done,
    Subscribe;

    val override: ParticipationState?
        get() = when (this) {
            Participate -> Subscribe
            Subscribe -> EmailAddress
            EmailAddress -> Done
            Done -> null
        }

    val fallback: ParticipationState?
        get() = when (this) {
            Subscribe, EmailAddress -> Participate
            Participate, Done -> null
        }

    companion object {
        fun from(item: GiveawayItem): ParticipationState = if (item.entered) Done else Participate
    }
}
