/*
 * An empty class with no fields or methods.
 */
package org.velsatia.eticket.app;

public class SophixStubApplication {
}
