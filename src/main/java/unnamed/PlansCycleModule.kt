/*
 * The Koin definitions of the benefits screens' view models that come into the build with the
 * app's screens (they tell the benefits list to refresh): a new one for each screen that asks.
 * ContextServices loads them with PlansModule.
 */
package unnamed

import org.koin.dsl.module

object PlansCycleModule {

    val cycle = module {
        factory { BenefitsDetailsVm(get()) }
        factory { GiveawayBenefitDetailsViewModel(get()) }
    }
}
