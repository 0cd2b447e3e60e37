package me.gall.verdandi;

/**
 * Payment API of the platform library; APIBridge hands out its implementation.
 */
public interface IPayment {
}
