// Stand-in for the security SDK's SecurityModule: says which managers the licence admits; the stand-in lists none apart, so every manager class is admitted (expiry stays enforced by BaseManager.isExpired).
package traffic;

public final class SecurityModule {
    private static final SecurityModule INSTANCE = new SecurityModule();

    public static SecurityModule getInstance() {
        return INSTANCE;
    }

    public boolean isManagerAllowed(Class<?> managerClass) {
        return managerClass != null;
    }
}
