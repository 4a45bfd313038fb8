/*
 * The Koin definitions of the plans and benefits screens, loaded with the app's own by
 * ContextServices: the shared PlanManager, and a new view model for each screen that asks for one
 * (the benefits details and giveaway view models are in PlansCycleModule).
 */
package unnamed

import org.koin.dsl.module

object PlansModule {

    val plans = module {
        single { PlanManager(get()) }
        factory { SubscriptionViewModel() }
        factory { ProPlusViewModel() }
        factory { BenefitsViewModel(get()) }
        factory { GiveAwaysViewModel(get()) }
        factory { FilterBenefitsViewModel(get()) }
    }
}
