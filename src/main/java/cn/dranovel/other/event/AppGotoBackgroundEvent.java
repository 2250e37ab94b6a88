/*
 * Empty final class with no members, meaningful only as a type.
 */
package cn.dranovel.other.event;

public final class AppGotoBackgroundEvent {
}
