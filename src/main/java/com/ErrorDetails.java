package com;

/** Details that may go with a rejected server message; no reader gives any yet. */
public class ErrorDetails {
}
