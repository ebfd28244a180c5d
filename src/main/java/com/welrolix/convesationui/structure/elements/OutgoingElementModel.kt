package com.welrolix.convesationui.structure.elements

/**
 * The outgoing counterpart of [IncomingElementModel]: what a customizer of the user's own bubbles
 * reads.
 */
interface OutgoingElementModel: ElementModel
