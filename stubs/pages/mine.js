// Placeholder page bundle served by stub.backend (a stand-in for the app's page server): mine.
var page = { name: 'mine' };
