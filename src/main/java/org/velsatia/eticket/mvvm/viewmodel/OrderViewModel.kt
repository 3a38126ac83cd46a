/*
 * A view model that adds nothing to BaseViewModel.
 */
package org.velsatia.eticket.mvvm.viewmodel

class OrderViewModel : BaseViewModel(){

}
