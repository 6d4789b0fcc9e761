package com.elvano.gserver.entity;

/** A game role as the game reports it and as a query of the roles server gives it back. */
public class GSGameRole extends GSData {
}
