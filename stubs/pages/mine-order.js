// Placeholder page bundle served by stub.backend (a stand-in for the app's page server): mine-order.
var page = { name: 'mine-order' };
