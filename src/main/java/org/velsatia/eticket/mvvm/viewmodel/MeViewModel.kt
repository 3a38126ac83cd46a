/*
 * Declares a view model that adds no members beyond BaseUserInfoViewModel.
 */
package org.velsatia.eticket.mvvm.viewmodel

class MeViewModel : BaseUserInfoViewModel() {

}
