/*
 * Callback through which a body's user data receives a solved contact, with its own body and
 * fixture given first.
 */
package com.telvonix.hamster.physics;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;

interface ContactHandler {
  void onContact(Body thisBody, Fixture thisFixture, Object thisObj, Body otherBody, Fixture otherFixture, Contact contact, ContactImpulse impulse);
}
