package stub.backend;

/** Stand-in of the app's backend (business API and mall host) on loopback. */
public class BackendServer {
}
