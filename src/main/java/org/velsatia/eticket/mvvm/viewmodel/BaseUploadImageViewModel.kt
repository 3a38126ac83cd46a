/*
 * BaseViewModel subclass that adds no members of its own.
 */
package org.velsatia.eticket.mvvm.viewmodel

open class BaseUploadImageViewModel : BaseViewModel()
