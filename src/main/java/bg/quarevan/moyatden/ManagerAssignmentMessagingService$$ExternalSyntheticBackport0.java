/*
 * Declares an empty final class in this package with no members.
 */
package bg.quarevan.moyatden;

public final class ManagerAssignmentMessagingService$$ExternalSyntheticBackport0 {}
