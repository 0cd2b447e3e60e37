package me.gall.verdandi;

/**
 * Control API of the platform library; APIBridge hands out its implementation.
 */
public interface IControl {
}
